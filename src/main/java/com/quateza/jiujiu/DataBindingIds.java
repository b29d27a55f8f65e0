/*
 * Binding variable ids; 1 and 2 select ActivityDepositBindingImpl's two variables.
 */
package com.quateza.jiujiu;

public class DataBindingIds {
  public static final int ALL = 0;

  public static final int RECEIVE_UP_SEE_BEAN = 1;

  public static final int ON_CLICK_LISTENER = 2;
}

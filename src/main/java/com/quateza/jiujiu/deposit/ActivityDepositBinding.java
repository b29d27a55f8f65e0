/*
 * Base binding for the activity_deposit layout. It holds non-null references to the layout's
 * buttons, text views, progress bar and button row, plus two bindable variables: a ReceiveUpSee
 * and a click listener. The setters are abstract, and ActivityDepositBindingImpl implements them
 * to mark the bindings dirty; the getters return the last value stored. Static inflate and bind
 * methods go through DataBindingUtil, which picks the implementation via the app's
 * DataBinderMapperImpl, and cast the result to this type.
 */
package com.quateza.jiujiu.deposit;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.ReceiveUpSee;
import com.quateza.jiujiu.R;
import com.quateza.views.CustomProgressBar;

public abstract class ActivityDepositBinding extends ViewDataBinding {
  @Bindable
  protected ReceiveUpSee mReceiveUpSee;
  @Bindable
  protected View.OnClickListener mOnClickListener;

  @NonNull
  public final Button refundButton;

  @NonNull
  public final Button vipButton;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final CustomProgressBar progressBar;

  @NonNull
  public final TextView depositMoneyText;

  @NonNull
  public final TextView depositStatusText;

  @NonNull
  public final TextView moneyTimeText;

  @NonNull
  public final TextView posTypeText;

  @NonNull
  public final TextView tipText;

  /**
   * Each view argument is stored in its field as given; ActivityDepositBindingImpl passes 0 for
   * _localFieldCount because it observes no fields.
   */
  protected ActivityDepositBinding(DataBindingComponent _bindingComponent,
      View _root,
      int _localFieldCount,
      Button refundButton,
      Button vipButton,
      LinearLayout buttonLayout,
      CustomProgressBar progressBar,
      TextView depositMoneyText,
      TextView depositStatusText,
      TextView moneyTimeText,
      TextView posTypeText,
      TextView tipText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refundButton = refundButton;
    this.vipButton = vipButton;
    this.buttonLayout = buttonLayout;
    this.progressBar = progressBar;
    this.depositMoneyText = depositMoneyText;
    this.depositStatusText = depositStatusText;
    this.moneyTimeText = moneyTimeText;
    this.posTypeText = posTypeText;
    this.tipText = tipText;
  }

  public abstract void setReceiveUpSee(@Nullable ReceiveUpSee ReceiveUpSee);

  @Nullable
  public ReceiveUpSee getReceiveUpSee() {
    return mReceiveUpSee;
  }

  public abstract void setOnClickListener(@Nullable View.OnClickListener OnClickListener);

  @Nullable
  public View.OnClickListener getOnClickListener() {
    return mOnClickListener;
  }

  @NonNull
  public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component fall back to DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ActivityDepositBinding)DataBindingUtil.inflate(inflater, R.layout.activity_deposit, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates detached, with no parent and attachToRoot false, so the caller must add the root
    // view itself.
    return (ActivityDepositBinding)DataBindingUtil.inflate(inflater, R.layout.activity_deposit, null, false, bindingComponent);
  }
  public static ActivityDepositBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ActivityDepositBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Binds a view that is already inflated; the view must carry the activity_deposit layout tag,
    // or the mapper throws.
    return (ActivityDepositBinding)bind(bindingComponent, view, R.layout.activity_deposit);
  }
}

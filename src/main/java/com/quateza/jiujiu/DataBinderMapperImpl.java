/*
 * Maps the activity_deposit layout to its binding class for the data binding runtime. A layout
 * resource id is first turned into a private index through INTERNAL_LAYOUT_ID_LOOKUP_IMPL. The
 * root view's tag is then checked against the expected layout tag before
 * ActivityDepositBindingImpl is built. Tags map back to layout ids through InnerLayoutIdLookup,
 * and binding variable ids map to names through InnerBrLookup, whose ids match DataBindingIds. The
 * library's base adapter mapper is reported as a dependency so its bindings resolve alongside
 * these.
 */
package com.quateza.jiujiu;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.quateza.jiujiu.deposit.ActivityDepositBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Private index for activity_deposit, kept above zero because a missing key in the lookup reads
   * as 0.
   */
  private static final int ACTIVITY_DEPOSIT = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP_IMPL = new SparseIntArray(1);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP_IMPL.put(R.layout.activity_deposit, ACTIVITY_DEPOSIT);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int internalLayoutId) {
    // SparseIntArray.get returns 0 for an unknown layout id, so any layout other than
    // activity_deposit falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP_IMPL.get(internalLayoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  ACTIVITY_DEPOSIT: {
          // The tag must match exactly; any other non-null tag is rejected with an exception
          // instead of being bound.
          if ("layout/activity_deposit_0".equals(tag)) {
            return new ActivityDepositBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_deposit is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int internalLayoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP_IMPL.get(internalLayoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the value that means no layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localizedLayoutId) {
    // SparseArray.get returns null for an id with no entry.
    return InnerBrLookup.sKeys.get(localizedLayoutId);
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<>(1);
    static {
      sKeys.put("layout/activity_deposit_0", R.layout.activity_deposit);
    }
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<>(4);
    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "receiveUpSeeBean");
      sKeys.put(2, "onClickListener");
    }
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}

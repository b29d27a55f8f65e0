/*
 * Pushes the ReceiveUpSee data and the click listener into the deposit screen's two buttons. Each
 * setter stores its value, sets a dirty bit under a lock and requests a rebind. executeBindings
 * later takes and clears those bits, then updates only the views whose inputs changed. The vip and
 * refund button beans decide each button's text and visibility, and the vip bean also picks the
 * refund button's background. The constructor maps the views, clears their tags and marks
 * everything dirty, so the first pass fills every view.
 */
package com.quateza.jiujiu.deposit;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.ReceiveUpSee;
import com.quateza.jiujiu.R;
import com.quateza.views.CustomProgressBar;

public class ActivityDepositBindingImpl extends ActivityDepositBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tv_depositMoney, 3);
    sViewsWithIds.put(R.id.tv_posType, 4);
    sViewsWithIds.put(R.id.tv_moneyTime, 5);
    sViewsWithIds.put(R.id.pb_progress, 6);
    sViewsWithIds.put(R.id.tv_depositStatus, 7);
    sViewsWithIds.put(R.id.tv_tishi, 8);
    sViewsWithIds.put(R.id.ll_button, 9);
  }
  @NonNull
  private final LinearLayout rootLayout;

  public ActivityDepositBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 10-slot array from the inflated view tree, and the private constructor
    // then casts each slot.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivityDepositBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[1]
        , (Button) bindings[2]
        , (LinearLayout) bindings[9]
        , (CustomProgressBar) bindings[6]
        , (TextView) bindings[3]
        , (TextView) bindings[7]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        , (TextView) bindings[8]
        );
    // Clears the tags used for mapping so the views can take other tags; setRootTag then attaches
    // this binding to the root.
    this.refundButton.setTag(null);
    this.vipButton.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Replaces the initial all-ones flags with 0x4, so the first executeBindings updates every
    // view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (2 == variableId) {
        setOnClickListener((View.OnClickListener) variable);
      }
      else if (1 == variableId) {
        setReceiveUpSee((ReceiveUpSee) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setOnClickListener(@Nullable View.OnClickListener OnClickListener) {
    this.mOnClickListener = OnClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  public void setReceiveUpSee(@Nullable ReceiveUpSee ReceiveUpSee) {
    this.mReceiveUpSee = ReceiveUpSee;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so a field change never triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Flags are copied and cleared under the lock, so a setter called during this pass sets a
    // fresh bit for the next pass and its change is not lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    View.OnClickListener onClickListener = mOnClickListener;
    ReceiveUpSee receiveUpSee = mReceiveUpSee;

    int vipDisplay = 0;
    int refundDisplay = 0;
    String refundBtnMsg = null;
    boolean vipShown = false;
    ReceiveUpSee.VipButtonBean vipButtonBean = null;
    int vipVisibility = 0;
    int backgroundRes = 0;
    ReceiveUpSee.RefundButtonBean refundButtonBean = null;
    String vipBtnMsg = null;
    boolean refundShown = false;

    // 0x6 means the ReceiveUpSee changed or everything was invalidated.
    if ((dirtyFlags & 0x6L) != 0) {
          if (receiveUpSee != null) {
              vipButtonBean = receiveUpSee.getVip_button();
              refundButtonBean = receiveUpSee.getRefund_button();
          }


              if (vipButtonBean != null) {
                  vipBtnMsg = vipButtonBean.getBtn_msg();
                  vipDisplay = vipButtonBean.getDisplay();
              }
              if (refundButtonBean != null) {
                  refundBtnMsg = refundButtonBean.getBtn_msg();
                  refundDisplay = refundButtonBean.getDisplay();
              }


                  // Only a display value of exactly 1 shows a button. A missing bean or a null
                  // ReceiveUpSee leaves display at 0, which hides the button.
                  vipShown = (vipDisplay) == (1);

                  refundShown = (refundDisplay) == (1);
                  if((dirtyFlags & 0x6L) != 0) {
                    if(vipShown) {
                            dirtyFlags |= 0x10L;
                                dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                                dirtyFlags |= 0x20L;
                    }
                  }
                if((dirtyFlags & 0x6L) != 0) {
                    if(refundShown) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // The refund button's background follows the vip flag. For example, vip display 1
                // and refund display 0 give a visible vip button, a hidden refund button and
                // btn_shape_se. A null ReceiveUpSee hides both buttons, uses btn_shape and sets
                // null texts.
                if(vipShown) {
                    backgroundRes = R.drawable.btn_shape_se;
                }
                else {
                    backgroundRes = R.drawable.btn_shape;
                }
                if(vipShown) {
                    vipVisibility = 0;
                }
                else {
                    vipVisibility = View.GONE;
                }
      }
      Drawable buttonBackground = null;
      int refundVisibility = 0;
      if ((dirtyFlags & 0x6L) != 0) {
            buttonBackground = getDrawableFromResource(this.refundButton, backgroundRes);
            if(refundShown) {
                refundVisibility = 0;
            }
            else {
                refundVisibility = View.GONE;
            }
      }
      if ((dirtyFlags & 0x6L) != 0) {
          ViewBindingAdapter.setBackground(this.refundButton, buttonBackground);
          this.refundButton.setVisibility(refundVisibility);
          TextViewBindingAdapter.setText(this.refundButton, refundBtnMsg);
          this.vipButton.setVisibility(vipVisibility);
          TextViewBindingAdapter.setText(this.vipButton, vipBtnMsg);
      }
      if ((dirtyFlags & 0x5L) != 0) {
          // 0x5 means the listener changed or everything was invalidated; both buttons get the
          // same listener, so a handler needs the clicked view to tell them apart.
          this.refundButton.setOnClickListener(onClickListener);
          this.vipButton.setOnClickListener(onClickListener);
      }
  }
  // bit 0x1: onClickListener, bit 0x2: receiveUpSee, bit 0x4: invalidate all
  private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Lets the current account, read from the person database, set or change its gesture password,
 * which is kept in preferences under keys prefixed with that account. onCreate loads the account
 * before initView, and initView installs one of two callbacks on the lock grid depending on
 * whether a gesture is already saved. Both callbacks turn the drawn point indexes into a digit
 * string and need two matching drawings of at least 4 points. The first drawing is held in a
 * temporary preference until the second arrives. When a gesture is already saved, the user must
 * first match it within a shared retry budget before the same two-drawing setup runs.
 */
package com.quateza.utils.fingerline;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.ui.BaseWhiteActivity;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

/**
 * 手势密码设置页面
 */
public class ActFingerlineActivity extends BaseWhiteActivity {
    // 当前是否正在设置新的手势密码
    private boolean settingNewPassword = false;
    private Lock9View lockView;
    private ImageView backButton;
    private TextView titleTextView;
    private TextView hintTextView;
    private TextView hintDescTextView;
    /**
     * Gesture string saved for this account, read once in initView. An empty value selects the
     * first-time setup flow, and the verify branch compares each drawing against this cached copy
     * rather than rereading preferences.
     */
    private String savedPassword;
    private LinkageGroup linkageGroup;

    private PersonDBManager personDBManager = null;
    /**
     * Prefix for the fingerprint_pwd and fingerprint_tmppwd preference keys, so each account keeps
     * its own saved and pending gesture. The error_count key has no prefix and is shared by every
     * account.
     */
    private String userAccount = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fingerline);
        personDBManager = CommonUtils.getPersonDBManager(this);
        // The account must be read before initView, because initView builds the gesture preference
        // keys from it.
        userAccount = personDBManager.getPerson().getU_account();
        initView();
    }


    /**
     * Binds the views, then installs the verify-then-reset callback when a gesture is saved and
     * the setup callback otherwise. The choice is made once here and is fixed for the life of this
     * screen.
     */
    public void initView() {

        backButton = (ImageView) findViewById(R.id.top_back);
        titleTextView = (TextView) findViewById(R.id.top_title);
        linkageGroup = (LinkageGroup) findViewById(R.id.linkage_parent_view);
        hintTextView = (TextView) findViewById(R.id.hint_tv);
        hintDescTextView = (TextView) findViewById(R.id.hint_desc_tv);
        lockView = (Lock9View) findViewById(R.id.lock_9_view);

        // 获取当前账户是否已设置密码
        savedPassword = PrefUtils.getString(getApplicationContext(), userAccount + "fingerprint_pwd");


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView.setText("\u624b\u52bf\u5bc6\u7801");


        if (!savedPassword.isEmpty()) {
            // 已设置密码 => 当前是重置密码流程, 首先验证密码
            hintTextView.setText("\u8bf7\u9a8c\u8bc1\u60a8\u7684\u539f\u624b\u52bf\u767b\u5f55\u8f68\u8ff9");
            hintTextView.setTextColor(Color.GRAY);
            hintDescTextView.setText("\u9a8c\u8bc1\u901a\u8fc7\u540e\u5373\u53ef\u4fee\u6539\u624b\u52bf\u5bc6\u7801");

            // This callback runs in two phases switched by settingNewPassword. Until the saved
            // gesture is matched, each drawing is checked against savedPassword; after that,
            // drawings go through the same two-step confirmation as first-time setup.
            // onGestureStart is empty here, so the linkage preview shows no path in this flow.
            lockView.setGestureCallback(new Lock9View.GestureCallback() {

                @Override
                public void onGestureStart(@NonNull int[] indexes) {

                }

                @Override
                public boolean onGestureComplete(@NonNull int[] indexes) {
                    if (settingNewPassword) {
                        // 当前情况下为设置新密码
                        StringBuilder builder = new StringBuilder();
                        // The decimal digits of each index are concatenated, so the points 1, 5,
                        // 9, 6 become "1596". Two drawings count as the same only when these
                        // strings are equal.
                        for (int i : indexes) {
                            builder.append(i);
                        }
                        String gesture = builder.toString();  // 获取当前输入的密码

                        // 获取上一次绘制的临时密码
                        String lastPwd = PrefUtils.getString(getApplicationContext(), userAccount + "fingerprint_tmppwd");
                        // An empty temporary value means this is the first of the two drawings. A
                        // non-empty value holds the earlier drawing that this one must confirm.
                        if (lastPwd.isEmpty()) {
                            // 此前未绘制过
                            if (indexes.length < 4) {
                                // 当前绘制长度不合法
                                hintDescTextView.setTextColor(Color.RED);
                                hintDescTextView.setText("\u81f3\u5c11\u94fe\u63a54\u4e2a\u70b9,\u8bf7\u91cd\u65b0\u7ed8\u5236");
                                // The preview is cleared only when it is visible, here and in each
                                // later branch.
                                if (linkageGroup.getVisibility() == View.VISIBLE) {
                                    linkageGroup.clearSelection();
                                }
                                return true;
                            }

                            if (linkageGroup.getVisibility() == View.VISIBLE) {
                                linkageGroup.clearSelection();
                            }
                            hintDescTextView.setTextColor(Color.GRAY);
                            hintDescTextView.setText("\u8bf7\u518d\u6b21\u7ed8\u5236\u89e3\u9501\u56fe\u6848");
                            // Keeps the first valid drawing until the next callback; nothing is
                            // saved as the password yet.
                            PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", gesture);
                        } else {
                            // 已绘制过
                            if (indexes.length < 4) {
                                // 清空临时存储
                                PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", "");

                                // 当前绘制长度不合法
                                hintDescTextView.setTextColor(Color.RED);
                                // The temporary value was just cleared, so a too-short second
                                // drawing sends the user back to the first drawing rather than to
                                // another confirmation attempt.
                                hintDescTextView.setText("\u81f3\u5c11\u94fe\u63a54\u4e2a\u70b9,\u8bf7\u91cd\u65b0\u7ed8\u5236");
                                if (linkageGroup.getVisibility() == View.VISIBLE) {
                                    linkageGroup.clearSelection();
                                }
                                return true;
                            }

                            if (lastPwd.equals(gesture)) {
                                // 两次密码一致,修改成功
                                hintDescTextView.setText("\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801\u6210\u529f");
                                hintDescTextView.setTextColor(Color.GRAY);
                                // The temporary value is cleared before the new gesture is stored,
                                // so a later visit to this screen does not start with a stale
                                // first drawing.
                                PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", "");
                                PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_pwd", gesture);

                                if (linkageGroup.getVisibility() == View.VISIBLE) {
                                    linkageGroup.clearSelection();
                                }
                                ToastUtils.showToast(getApplicationContext(), "\u4fee\u6539\u6210\u529f");
                                // error_count is not touched on this path because it was already
                                // reset to 5 when the old gesture was matched.
                                setResult(RESULT_OK);
                                finish();

                            } else {
                                if (linkageGroup.getVisibility() == View.VISIBLE) {
                                    linkageGroup.clearSelection();
                                }
                                hintDescTextView.setText("\u4e24\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4,\u8bf7\u91cd\u65b0\u7ed8\u5236");
                                hintDescTextView.setTextColor(Color.RED);
                                // A mismatch also discards the stored first drawing, so the next
                                // drawing is treated as a new first drawing.
                                PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", "");
                                return true;
                            }
                        }

                        // Reached after storing the first drawing or after saving; the rejected
                        // drawings above return true instead.
                        return false;
                    }


                    // 取得剩余验证次数
                    int count = PrefUtils.getInt(getApplicationContext(), "error_count");
                    // The budget is decremented before comparing, and only a wrong drawing writes
                    // it back. Example: with 1 stored, a wrong drawing stores 0, and the next
                    // attempt computes -1 and is refused before any comparison. With 0 stored,
                    // even a correct drawing is refused.
                    --count;
                    if (count < 0) {
                        // 已无法验证, 提示重置密码
                        Toast.makeText(getApplicationContext(), "\u8bf7\u91cd\u7f6e\u624b\u52bf\u5bc6\u7801", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // 获取当前输入的密码
                    StringBuilder builder = new StringBuilder();
                    for (int i : indexes) {
                        builder.append(i);
                    }
                    String gesture = builder.toString();


                    // Uses the same digit-string encoding that produced the saved value, and
                    // compares against the copy read in initView.
                    if (!savedPassword.equals(gesture)) {
                        // 密码与已保存密码不一致
                        hintDescTextView.setTextColor(Color.RED);
                        hintDescTextView.setText("\u624b\u52bf\u5bc6\u7801\u9519\u8bef");

                        PrefUtils.putInt(getApplicationContext(), "error_count", count);
                    } else {
                        // 密码正确, 设置新密码
                        hintTextView.setText("\u5bc6\u7801\u8f93\u5165\u6b63\u786e,\u8bbe\u7f6e\u65b0\u7684\u624b\u52bf\u5bc6\u7801");
                        hintDescTextView.setText("\u81f3\u5c11\u94fe\u63a54\u4e2a\u70b9,\u8bf7\u7ed8\u5236\u5bc6\u7801\u8f68\u8ff9");
                        // A correct drawing restores the budget to 5 and routes later callbacks
                        // into the new-gesture branch at the top of this method.
                        PrefUtils.putInt(getApplicationContext(), "error_count", 5);

                        settingNewPassword = true;
                        if (linkageGroup.getVisibility() == View.VISIBLE) {
                            linkageGroup.clearSelection();
                        }
                    }
                    // Both outcomes of the verification return false, unlike the rejected drawings
                    // in the new-gesture branch, which return true.
                    return false;
                }
            });
        } else {
            // 尚在首次设置手势密码流程
            hintTextView.setText("\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801");
            hintDescTextView.setText("\u81f3\u5c11\u94fe\u63a54\u4e2a\u70b9,\u8bf7\u7ed8\u5236\u5bc6\u7801\u8f68\u8ff9");
            // First-time setup uses the same two-drawing confirmation as the reset flow, with no
            // verification step and with a live preview of the path.
            lockView.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onGestureStart(@NonNull int[] indexes) {
                    if (linkageGroup.getVisibility() == View.VISIBLE) {
                        // Marks the preview dots for the indexes passed in, using lockView's
                        // selected colour.
                        linkageGroup.showPath(indexes, lockView.selectedColor);
                    }
                }

                @Override
                public boolean onGestureComplete(@NonNull int[] indexes) {
                    StringBuilder builder = new StringBuilder();
                    for (int i : indexes) {
                        builder.append(i);
                    }
                    String gesture = builder.toString();  // 获取当前输入的密码

                    // 获取上一次绘制的临时密码
                    String lastPwd = PrefUtils.getString(getApplicationContext(), userAccount + "fingerprint_tmppwd");
                    if (lastPwd.isEmpty()) {
                        // 此前未绘制过
                        if (indexes.length < 4) {
                            // 当前绘制长度不合法
                            hintDescTextView.setTextColor(Color.RED);
                            hintDescTextView.setText("\u81f3\u5c11\u94fe\u63a54\u4e2a\u70b9,\u8bf7\u91cd\u65b0\u7ed8\u5236");
                            if (linkageGroup.getVisibility() == View.VISIBLE) {
                                linkageGroup.clearSelection();
                            }
                            return true;
                        }

                        if (linkageGroup.getVisibility() == View.VISIBLE) {
                            linkageGroup.clearSelection();
                        }
                        hintDescTextView.setTextColor(Color.GRAY);
                        hintDescTextView.setText("\u8bf7\u518d\u6b21\u7ed8\u5236\u89e3\u9501\u56fe\u6848");
                        PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", gesture);
                    } else {
                        // 已绘制过
                        if (indexes.length < 4) {
                            // 清空临时存储
                            PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", "");

                            // 当前绘制长度不合法
                            hintDescTextView.setTextColor(Color.RED);
                            hintDescTextView.setText("\u81f3\u5c11\u94fe\u63a54\u4e2a\u70b9,\u8bf7\u91cd\u65b0\u7ed8\u5236");
                            if (linkageGroup.getVisibility() == View.VISIBLE) {
                                linkageGroup.clearSelection();
                            }
                            return true;
                        }

                        if (lastPwd.equals(gesture)) {
                            // 两次密码一致,设置成功
                            hintDescTextView.setText("\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801\u6210\u529f");
                            hintDescTextView.setTextColor(Color.GRAY);
                            PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", "");

                            PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_pwd", gesture);
                            // Setting a gesture for the first time also starts the shared
                            // verification budget at 5.
                            PrefUtils.putInt(getApplicationContext(), "error_count", 5);
                            if (linkageGroup.getVisibility() == View.VISIBLE) {
                                linkageGroup.clearSelection();
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (linkageGroup.getVisibility() == View.VISIBLE) {
                                linkageGroup.clearSelection();
                            }
                            hintDescTextView.setText("\u4e24\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4,\u8bf7\u91cd\u65b0\u7ed8\u5236");
                            hintDescTextView.setTextColor(Color.RED);
                            PrefUtils.putString(getApplicationContext(), userAccount + "fingerprint_tmppwd", "");
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

    }

}

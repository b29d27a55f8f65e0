/*
 * Checks a drawn gesture against the one already stored for the current user, and finishes with
 * RESULT_OK when they match. onCreate gets the account from the person database and loads that
 * account's saved gesture string from preferences. It installs the gesture callback only when the
 * saved string is non-empty; otherwise nothing verifies a drawn gesture. Each completed gesture is
 * turned into a string and compared with the saved one.
 */
package com.quateza.utils.fingerline;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.ui.BaseWhiteActivity;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;

/**
 * 验证图形密码，前提是已经设置过
 */
public class ActFingerline2Activity extends BaseWhiteActivity {

    private ImageView backButton;
    private TextView titleText;
    private LinkageGroup linkageGroup;
    private TextView hintText;
    private TextView hintDescText;
    private Lock9View lockView;

    private String gesturePassword;

    private PersonDBManager dbManager = null;
    private String userAccount = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fingerline);
        this.dbManager = CommonUtils.getPersonDBManager((Context) this);
        userAccount = dbManager.getPerson().getU_account();

        this.backButton = (ImageView) findViewById(R.id.top_back);
        this.titleText = (TextView) findViewById(R.id.top_title);

        this.linkageGroup = (LinkageGroup) findViewById(R.id.linkage_parent_view);
        this.hintText = (TextView) findViewById(R.id.hint_tv);
        this.hintDescText = (TextView) findViewById(R.id.hint_desc_tv);
        this.lockView = (Lock9View) findViewById(R.id.lock_9_view);

        // The key is the account followed by a fixed suffix, so each account has its own stored
        // gesture; it must equal the key used where the gesture is saved.
        gesturePassword = PrefUtils.getString(getApplicationContext(), userAccount + "fingerprint_pwd");

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActFingerline2Activity.this.finish();
            }
        });
        this.titleText.setText("手势密码");

        if (!gesturePassword.isEmpty()) {
            this.hintText.setText("请验证您的原手势登录轨迹");
            this.hintText.setTextColor(Color.GRAY);
            this.hintDescText.setText("");
            lockView.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public boolean onGestureComplete(@NonNull int[] ids) {
                    // Dot ids are joined with no separator, so ids 1, 2, 5, 8 become "1258"; the
                    // stored value must be built the same way for equals to match.
                    StringBuilder sbIds = new StringBuilder();
                    for (int id : ids) {
                        sbIds.append(id);
                    }
                    String gesturePwd = sbIds.toString();
                    if (!gesturePassword.equals(gesturePwd)) {
                        ActFingerline2Activity.this.hintDescText.setTextColor(Color.RED);
                        ActFingerline2Activity.this.hintDescText.setText("手势密码错误");
                        return false;
                    } else {
                        ActFingerline2Activity.this.hintText.setText("密码输入正确");
                        ActFingerline2Activity.this.hintDescText.setText(String.format("至少链接4个点,请绘制旧密码轨迹"));
                        // Setting RESULT_OK before finish tells the caller that verification
                        // passed. The back button finishes without a result, so the caller then
                        // sees RESULT_CANCELED.
                        ActFingerline2Activity.this.setResult(RESULT_OK);
                        ActFingerline2Activity.this.finish();
                    }
                    return false;
                }

                @Override
                public void onGestureStart(@NonNull int[] ids) {

                }
            });
        }
    }
}

/*
 * Shows the amount passed in the "money" extra and a server-provided image after a successful
 * payment. loadResultImage sends the session to the server, shows the loadingDialog inherited from
 * BaseWhiteActivity while the request runs, and hands the returned "img" URL to Glide; a non-200
 * code shows its message as a toast instead. Back closes only this screen, while confirm returns
 * to MainActivity by reusing its existing instance and clearing the activities above it.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bumptech.glide.Glide;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseWhiteActivity {

    private String session;
    private String money;

    private TextView moneyText;
    private Button confirmButton;
    private ImageView imageView;

    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // The title comes from the "title" extra set by the screen that started this one.
        setTopTitle(getIntent().getStringExtra("title"));
        session = PrefUtils.getString(this, "session");
        money = getIntent().getStringExtra("money");
        Log.d("mjjj", "onCreate: money ========" + money);
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayResultActivity.this.finish();
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confrom);
        moneyText = (TextView) findViewById(R.id.tv_money);
        imageView = (ImageView) findViewById(R.id.iv);

        moneyText.setText(money);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });

        // Started last, after imageView has been looked up, because the success callback loads the
        // image into it.
        loadResultImage();
    }

    private void loadResultImage() {
        HttpRequest.get(this, AppConstants.paySuccessImgUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object obj) {
                handleResult((String) obj);
            }

            protected void handleResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int ec = resultJson.getInt("ec");
                    String em = resultJson.getString("em");
                    if (ec == 200) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        imageUrl = dataJson.getString("img");
                        // Glide.with(this activity) ties the image request to the activity's
                        // lifecycle, so the load is dropped if the activity is destroyed first.
                        Glide.with(PayResultActivity.this).load(imageUrl).into(imageView);
                    } else {
                        ToastUtils.showToast(PayResultActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The loading dialog is dismissed on failure as well as in onFinish, so it does
                // not stay on screen after a failed request.
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request begins and hidden again in onFailure or onFinish.
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}

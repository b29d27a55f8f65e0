package com.lanlador.paysdk.framework.mposdriver.widget.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6位密码输入键盘
 */
public abstract class PayKeyboradDialog {
    private final Activity activity;
    private Dialog dialog;
    private TextView dotsView;
    private final StringBuilder password = new StringBuilder();

    public PayKeyboradDialog(Activity activity) {
        this.activity = activity;
    }

    public PayKeyboradDialog builder() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("请输入银行卡密码");
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        dotsView = new TextView(activity);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextSize(24);
        root.addView(dotsView);
        GridLayout keys = new GridLayout(activity);
        keys.setColumnCount(3);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "忘记密码", "0", "删除"};
        for (final String label : labels) {
            Button b = new Button(activity);
            b.setText(label);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(label);
                }
            });
            keys.addView(b);
        }
        root.addView(keys);
        dialog = new Dialog(activity);
        dialog.setTitle("输入密码");
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> interrupt());
        return this;
    }

    private void onKey(String label) {
        boolean appended = false;
        if ("删除".equals(label)) {
            if (password.length() > 0) password.deleteCharAt(password.length() - 1);
        } else if ("忘记密码".equals(label)) {
            passWordForget();
        } else if (password.length() < 6) {
            password.append(label);
            appended = true;
        }
        refresh();
        if (password.length() == 6 && appended) {
            payTask(password.toString());
        }
    }

    private void refresh() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(i < password.length() ? "● " : "○ ");
        dotsView.setText(sb.toString().trim());
    }

    public String getPassWord() {
        return password.toString();
    }

    public void clearPassWord() {
        password.setLength(0);
        if (dotsView != null) refresh();
    }

    public void show() {
        refresh();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** 输满6位 */
    public abstract void payTask(String pin);

    public abstract void passWordForget();

    /** 取消输入 */
    public abstract void interrupt();
}

/*
 * Lets the signed-in user either set a first password or change an existing one, depending on the
 * integer extra "code" in the launching Intent. onCreate reads the stored session and the mode,
 * initViews shows one of two input groups, and the button sends the user to setPassword or
 * changePassword. Each method checks its fields locally, then posts a form to a URL made from an
 * AppConstants base plus the session, and acts on the JSON reply's "ec" and "em" fields. Setting a
 * password stores the returned person and new session; changing one clears preferences, stores an
 * empty person and broadcasts a no-login action.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseRedActivity implements View.OnClickListener{

	private ImageView back_btn;
	private TextView title_tv;
	private Button button;
	
	private ClearEditText old_et;
	private ClearEditText new_et;
	
	private ClearEditText money_et;
	private ClearEditText double_et;
	
	private LinearLayout layout;
	private LinearLayout layout1;
	
	/**
	 * Session token read from preferences in onCreate and appended to both request URLs, so it
	 * must be loaded before either request method runs.
	 */
	private String session;
	
	/**
	 * Local person store: setPassword saves the person returned by the server, and changePassword
	 * overwrites it with an empty PersonBean.
	 */
	private PersonDBManager dbManager = null;
	
	// 0：设置密码  1：改密码
	private int code = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_changepwd);
		
		dbManager = CommonUtils.getPersonDBManager(this);
		
		session = PrefUtils.getString(this,"session");
		// Any value other than 1, including a missing extra (default 0), puts the screen in
		// set-password mode.
		code = this.getIntent().getIntExtra("code", 0);
		
		initViews();
	}

	 private void initViews(){
		 back_btn = (ImageView)findViewById(R.id.top_back);
		 title_tv = (TextView)findViewById(R.id.top_title);
		 layout = (LinearLayout)findViewById(R.id.ll_setPwd);
		 layout1 = (LinearLayout)findViewById(R.id.ll_changePwd);
		 money_et = (ClearEditText)findViewById(R.id.et_password);
		 double_et = (ClearEditText)findViewById(R.id.et_doublePassword);
		 old_et = (ClearEditText)findViewById(R.id.et_oldPassword);
		 new_et = (ClearEditText)findViewById(R.id.et_newPassword);
		 button = (Button)findViewById(R.id.btn_change);
		 
		 back_btn.setOnClickListener(this);
		 button.setOnClickListener(this);

		 // The title and visible group must match what onClick dispatches to, because each request
		 // method reads only its own pair of fields.
		 if(code == 1){
			 title_tv.setText("修改密码");
			 layout.setVisibility(View.GONE);
			 layout1.setVisibility(View.VISIBLE);
		 }else{
			 title_tv.setText("设置密码");
			 layout.setVisibility(View.VISIBLE);
			 layout1.setVisibility(View.GONE);
		 }
	 }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change:
			if(code == 1){
				changePassword();
			}else{
				setPassword();
			}
			
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * 设置密码
	 */
	public void setPassword(){
		// Checks run in order and stop at the first failure with a toast: empty first field, empty
		// second field, then mismatch. Only exact string equality counts as a match, so "abc"
		// against "abc " fails.
		String password = money_et.getText().toString();
		if(password.equals("")){
			ToastUtils.showToast(getApplicationContext(), "请输入密码");
			return;
		}
		
		String doublePwd = double_et.getText().toString();
		if(doublePwd.equals("")){
			ToastUtils.showToast(getApplicationContext(), "请再次输入密码");
			return;
		}
		
		if(!password.equals(doublePwd)){
			ToastUtils.showToast(getApplicationContext(), "输入密码不一致");
			return;
		}
		
		// The session goes on the URL rather than in the form, and both entered values are sent so
		// the server can repeat the confirmation check.
		String url = AppConstants.userPerfectPasswordUrl+session;
		RequestParams params = new RequestParams();
		params.addFormDataPart("newPassword", password);
		params.addFormDataPart("confirmPassword", doublePwd);
		
		HttpRequest.post(url, params, new BaseHttpRequestCallback() {

			protected void onSuccess(Object t) {
				String info= (String) t;
				try {
					JSONObject dataObject = new JSONObject(info);
					
					// An "ec" of 200 means success, and the "em" text is toasted whenever the
					// reply parses, whether it succeeded or not.
					int code = dataObject.getInt("ec");
					String msg = dataObject.getString("em");
					if(code == 200){
						InputMethodManager mInputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// getCurrentFocus can be null when no view holds focus, so the keyboard is
						// hidden only when one does.
						if(getCurrentFocus()!=null)
							mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
						
						JSONObject data = dataObject.getJSONObject("data");
						
						Gson gson = new Gson();
						// The "data" object is mapped onto PersonBean with Gson and saved, then
						// its "plum_session_api" value replaces the stored session so later
						// requests use the new token.
						PersonBean person = gson.fromJson(data.toString(),PersonBean.class);
						dbManager.savePerson(person);
						
						String session = data.getString("plum_session_api");
						PrefUtils.putString(ChangePwdActivity.this,"session",session);
						
						setResult(RESULT_OK);
						finish();
					}
					
					ToastUtils.showToast(getApplicationContext(), msg);
					
				} catch (JSONException e) {
					// Malformed JSON is only logged: no toast is shown and the screen stays open.
					e.printStackTrace();
				}
			}
			
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			};
			
			public void onStart() {
				super.onStart();
				// Disabling the button for the request's lifetime, and enabling it again in
				// onFinish, stops repeated taps from sending duplicate posts.
				button.setClickable(false);
			};
			
			public void onFinish() {
				super.onFinish();
				button.setClickable(true);
			};
		});
		
	}

	/**
	 * 修改密码
	 */
	public void changePassword(){
		// Only emptiness is checked here; unlike setPassword there is no confirmation field.
		String oldPwd = old_et.getText().toString();
		if(oldPwd.equals("")){
			ToastUtils.showToast(getApplicationContext(), "请输入原始密码");
			return;
		}
		
		String newPwd = new_et.getText().toString();
		if(newPwd.equals("")){
			ToastUtils.showToast(getApplicationContext(), "请输入新密码");
			return;
		}
		
		String url = AppConstants.userChangePasswordUrl+session;
		RequestParams params = new RequestParams();
		// The field names differ from the set-password request: "oldPassword" and "password".
		params.addFormDataPart("oldPassword", oldPwd);
		params.addFormDataPart("password", newPwd);

		HttpRequest.post(url, params, new BaseHttpRequestCallback() {

			protected void onSuccess(Object t) {
				String info= (String) t;
				try {
					JSONObject dataObject = new JSONObject(info);
					
					int code = dataObject.getInt("ec");
					String msg = dataObject.getString("em");
					if(code == 200){
						InputMethodManager mInputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						if(getCurrentFocus()!=null)
							mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
						
						// On success all local login state is dropped: preferences are cleared,
						// including the session, and the stored person is replaced by an empty
						// one.
						PrefUtils.clear(getApplicationContext());
						dbManager.savePerson(new PersonBean());
						
						// The action is the literal string "Intent.ACTION_NOLOGIN", so receivers
						// must register for exactly that text to hear about the logout.
						Intent intent = new Intent("Intent.ACTION_NOLOGIN");
						sendBroadcast(intent);
						
						setResult(RESULT_OK);
						finish();
						
						ToastUtils.showToast(getApplicationContext(), "请重新登录！");
					}
					
					ToastUtils.showToast(getApplicationContext(), msg);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			};
			
			public void onStart() {
				super.onStart();
				button.setClickable(false);
			};
			
			public void onFinish() {
				super.onFinish();
				button.setClickable(true);
			};
		});
		
	}
}

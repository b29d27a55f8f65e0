/*
 * Lets the signed-in user replace their savings card. Name, masked ID and card phone come from the
 * locally stored person record, and the user supplies a card number, issuing bank, account
 * address, branch and an SMS code before one GET request submits the change. Each server call is
 * an okhttpfinal request whose callback parses a JSON reply with "ec" (200 on success) and "em" (a
 * message usually shown as a toast). The card number is either typed, which triggers a bank lookup
 * once it passes a Luhn check, or read back from ScanBankActivity, whose image is then uploaded.
 * Fields such as banksBean, cityBean, branchBankName, bankImg, timestamp and signature are written
 * by these callbacks and read together by submitChange; timestamp and signature stay empty until a
 * verify-code request succeeds.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.BankListBean;
import com.quateza.bean.KaihuBankListBean;
import com.quateza.bean.PersonBean;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionRequest;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.image.ImageCompressBuilder;
import com.quateza.utils.image.SizeUnit;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the PermissionCallback that PermissionHelper reports to, so camera permission
 * results come back through onPermissionsGranted and onPermissionsDenied below.
 */
public class ChangeCardActivity extends BaseWhiteActivity implements View.OnClickListener, PermissionCallback {

    private ImageView top_back;
    private TextView top_title;
    private TextView tv_name;
    private TextView tv_idNum;
    private EditText et_bankNum;
    private TextView tv_bankName;
    private TextView tv_getCode;
    private EditText et_phone;
    private EditText et_code;
    private Button btn_confirm;
    private ImageView img_takeBank;  //拍照银行卡

    private TextView tv_kaihuAddress;    //开户地址
    private TextView tv_kaihuZhiBank;   //开户支行

    /**
     * Read from preferences in onCreate. Every request URL is an endpoint constant followed
     * immediately by this value and then &-joined parameters.
     */
    private String sessionKey;
    /**
     * Banks offered in the tv_bankName picker. Filled by loadBankList on create, and again when
     * the picker is opened while the list is empty.
     */
    private List<BankListBean> list = new ArrayList<>();
    private PersonDBManager manager = null;
    private PersonBean bean = null;
    /**
     * The chosen issuing bank, set either from the picker or by lookupBankByCard. Its id goes into
     * the submission and its code into the branch query, and requestVerifyCode, submitChange and
     * queryBranchBanks all refuse to run while it is null.
     */
    private BankListBean banksBean = null;
    /**
     * Two-minute countdown with one-second ticks. It is started only after the server confirms a
     * code was sent.
     */
    private VerifyCodeTimer codeTimer = new VerifyCodeTimer(120000,1000);  //验证码时间
    /**
     * Passed when launching ScanBankActivity; onActivityResult matches on it to read the scan
     * result.
     */
    private final int REQ_CAMERA = 105;  //扫描银行卡的请求码
    /**
     * PermissionHelper hands grants and denials back with this code, and the callbacks act only
     * when it matches.
     */
    public final int REQ_PERMISSION_CAMERA = 6;
    private String path = "";  // 调用系统相机拍摄后，保存至本地时的路径
    /**
     * Server URL of the uploaded card photo. It stays empty unless an upload reply carries one,
     * and it is sent as bankImg on submission either way.
     */
    private String bankImg = "";   //银行卡图片路径
    /**
     * Filled from the data of a successful verify-code reply and forwarded unchanged with the
     * submission.
     */
    private String timestamp = "";  //获取时间戳
    /**
     * Filled from the same verify-code reply as timestamp and forwarded with it.
     */
    private String signature = "";  //获取验证码时返回的签名
    /**
     * Set from AddressActivity's result. cityBean alone decides whether a branch query may run and
     * whether the current branch survives a new address choice.
     */
    private AddressBean provinceBean = null;  //省
    private AddressBean cityBean = null;  //市
    private AddressBean countryBean = null;   //区
    /**
     * The value submitted as branchBank. It is the getBank() of the picked branch, not the name
     * shown in tv_kaihuZhiBank, and it is reset to null whenever the city changes.
     */
    private String branchBankName;
    /**
     * Branches from the last successful branch query; list positions in the branch dialog index
     * straight into this list.
     */
    private List<KaihuBankListBean> bankListBeen = new ArrayList<>();
    private KaihuBankListBean kaihuBankListBean = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changecard);
        // The person record and sessionKey are loaded first because initView reads name, masked ID
        // and phone from bean, and loadBankList puts sessionKey into its URL.
        manager = CommonUtils.getPersonDBManager(this);
        sessionKey = PrefUtils.getString(this,"session");
        //获取本地的个人用户信息
        bean = manager.getPerson();
        initView();
        loadBankList();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish cannot write to tv_getCode after the activity
        // is destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }

    private void initView() {
        top_back = (ImageView) findViewById(R.id.top_back);
        img_takeBank = (ImageView) findViewById(R.id.img_takeBank);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("修改储蓄卡");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_idNum = (TextView) findViewById(R.id.tv_idNum);
        et_bankNum = (EditText) findViewById(R.id.et_bankNum);
        tv_bankName = (TextView) findViewById(R.id.tv_bankName);
        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        //开户地址
        tv_kaihuAddress = (TextView) findViewById(R.id.tv_kaihuAddress);
        //开户支行
        tv_kaihuZhiBank = (TextView) findViewById(R.id.tv_kaihuZhiBank);

        top_back.setOnClickListener(this);
        tv_bankName.setOnClickListener(this);
        img_takeBank.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        tv_kaihuAddress.setOnClickListener(this);
        tv_kaihuZhiBank.setOnClickListener(this);

        // Identity fields are display-only from the local record. The phone is prefilled but stays
        // editable, and its current text is what gets sent.
        tv_name.setText(bean.getU_real_name());
        tv_idNum.setText(bean.getU_hide_idCard());
        et_phone.setText(bean.getU_bank_card_phone());

        //监听银行卡输入数字
        et_bankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. A lookup fires only when the trimmed text has at least 6
                // characters and passes the Luhn check. A partial number whose digits happen to
                // pass can trigger one lookup and the full number another, and whichever reply
                // arrives last sets banksBean.
                if (s.toString().trim().length() > 5) {
                    if (CommonUtils.isValidLuhn(s.toString())) {
                        lookupBankByCard();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Taps that CommonUtils.isFastClick rejects are dropped, so a quick double tap
                // sends one submission.
                if(CommonUtils.isFastClick()){
                    return;
                }
                submitChange();
                break;
            case R.id.tv_getCode:
                if(CommonUtils.isFastClick()){
                    return;
                }
                requestVerifyCode();
                break;
            case R.id.tv_bankName:
                // An empty list means the first load failed or has not returned yet. This tap only
                // refetches, and the user must tap again to see the picker.
                if (list.size() == 0) {
                    loadBankList();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Names are copied in list order, so the dialog's which index maps straight back
                // to list.
                final String[] array = new String[list.size()];
                for (int i = 0;i < list.size();i++) {
                    array[i] = list.get(i).getName();
                }
                builder.setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is ignored until a card number is typed. banksBean then stays
                        // as it was, and later steps keep asking for a bank if it is null.
                        if(et_bankNum.getText().toString().equals("")){
                            ToastUtils.showToast(getApplicationContext(),"请先输入银行卡号");
                            return;
                        }
                        banksBean = list.get(which);
                        tv_bankName.setText(array[which]);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.img_takeBank:    //申请相机权限后扫描银行卡
                // Camera and storage permissions are asked together under code 6. The rationale
                // dialog is shown when the helper reports one is needed, and a grant opens the
                // scanner in onPermissionsGranted.
                PermissionHelper.with(this)
                        .requestCode(REQ_PERMISSION_CAMERA)
                        .permission(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new PermissionRationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode,PermissionRequest request) {
                                PermissionHelper.rationaleDialog(ChangeCardActivity.this,request).show();
                            }
                        }).send();
                break;
            //选择开户地址
            case R.id.tv_kaihuAddress:
                Intent addressIntent = new Intent(getApplicationContext(),AddressActivity.class);
                // Request code 686 is matched in onActivityResult to read the province, city and
                // district chosen in AddressActivity.
                startActivityForResult(addressIntent,686);
                break;
            case R.id.tv_kaihuZhiBank:  //选择开户银行支行
                // queryBranchBanks itself checks that both a city and a bank are chosen before
                // asking the server.
                queryBranchBanks();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Forwards the system result to PermissionHelper, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode,List<String> perms) {
        if(requestCode == REQ_PERMISSION_CAMERA){
            Intent intent = new Intent(ChangeCardActivity.this,ScanBankActivity.class);
            startActivityForResult(intent,REQ_CAMERA);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode,List<String> perms) {
        if(requestCode == REQ_PERMISSION_CAMERA){
            ToastUtils.showToast(this, "获取相机权限失败");
        }
        // After a permanent denial the system no longer shows its prompt, so a dialog with code
        // 110 sends the user to settings instead.
        if (PermissionHelper.hasAlwaysDeniedPermission(this,perms)) {
            PermissionHelper.settingDialog(this,110).show();
        }
    }

    private void openCamera(int type) {
        String timeStamp = "temp_" + System.currentTimeMillis();
        path = AppConstants.appDir + "img/" + timeStamp + ".jpg";
        File f = new File(path);
        f.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if(Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA,new File(path).getAbsolutePath());
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
        } else {
            imageUri = Uri.fromFile(new File(path));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(intent,type);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        //拍照扫描银行卡
        if (requestCode == REQ_CAMERA) {
            if (data != null) {
                char[] charresult = data.getCharArrayExtra("StringR");
                String cardNumber = "";
                // Each character is tested on its own and kept only if it is a digit. For example,
                // '6','2',' ','1','x' becomes "621".
                for (int i = 0;i < charresult.length;i++) {
                    if (isDigitsOnly(String.valueOf((charresult[i])))) {
                        cardNumber = cardNumber + charresult[i];
                    }
                }
                cardNumber = cardNumber.replace(" ","");
                // Setting the text fires the TextWatcher, so a scanned number gets the same Luhn
                // check and bank lookup as a typed one.
                et_bankNum.setText(cardNumber);
            }
            // The bitmap is read even when data is null, so an image can be uploaded without a
            // recognised number. A null bitmap ends the handling here.
            final Bitmap bitmap = ScanBankActivity.scannedBitmap;
            if(bitmap == null){
                return;
            }
            // The bitmap is saved to a file and re-encoded as JPEG at quality 100 with a 500 KB
            // cap into the img2 directory. It is then uploaded with form field type 11.
            File file = ImageCompressBuilder.create()
                    .setFormat(Bitmap.CompressFormat.JPEG)
                    .setQuality(100)
                    .setMaxSize(500, SizeUnit.KB)
                    .setSourcePath(BitmapUtils.saveBitmap(bitmap))
                    .setDirectory(AppConstants.appDir+"/img2")
                    .build();
            RequestParams params = new RequestParams();
            params.addFormDataPart("image", file);
            //设置上传的类型
            params.addFormDataPart("type", 11);
            uploadBankImage(params);
            //开户地址返回
        } else if (requestCode == 686 ) {
            if (resultCode == RESULT_OK) {
                // The previous city is kept so the branch is cleared only when the city actually
                // changes.
                AddressBean oldCity = cityBean;
                provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");  //省
                cityBean = (AddressBean) data.getSerializableExtra("cityBean");   //市
                countryBean = (AddressBean) data.getSerializableExtra("countryBean");   //区
                // All three extras are used without null checks, so a RESULT_OK reply must carry
                // provinceBean, cityBean and countryBean.
                tv_kaihuAddress.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
                // A branch belongs to one city, so picking another city drops the branch.
                if (oldCity == null || !TextUtils.equals(oldCity.getSa_code(), cityBean.getSa_code())) {
                    branchBankName = null;
                    tv_kaihuZhiBank.setText("请选择开户支行");
                }
            }
        }
    }

    /**
     * Matches zero or more ASCII digits, so an empty string also returns true. onActivityResult
     * calls it one character at a time.
     */
    public boolean isDigitsOnly(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static boolean fileExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    //提交更改
    private void submitChange() {
        // Checks run in the order card, bank, phone, branch, code and stop with a toast at the
        // first missing value. The card number is only checked for being non-empty here.
        String bankNum = et_bankNum.getText().toString();
        if (bankNum.equals("")) {
            ToastUtils.showToast(getApplicationContext(),"请输入银行卡号");
            return;
        }
        if (banksBean == null) {
            ToastUtils.showToast(getApplicationContext(),"请选择所属银行");
            return;
        }
        String phone = et_phone.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(),"请输入手机号");
            return;
        }
        // A non-empty branchBankName implies cityBean and provinceBean are set. A branch can only
        // be picked after a city, and a city change clears it, and the URL below dereferences both
        // without checks.
        if(TextUtils.isEmpty(branchBankName)){
            ToastUtils.showToast(getApplicationContext(),"请选择开户支行");
            return;
        }
        String code = et_code.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToast(getApplicationContext(),"请输入手机号验证码");
            return;
        }
        // The button is disabled and greyed and the loading dialog is shown. Every callback path
        // below restores both.
        btn_confirm.setClickable(false);
        btn_confirm.setBackgroundResource(R.drawable.btn_shape_se);
        loadingDialog.show();
        // All values are joined into the query string as they are. bankImg, signature and
        // timestamp are sent even when still empty.
        HttpRequest.get(this,AppConstants.userChangeSavingsCardUrl + sessionKey + "&card_phone=" + phone + "&bankId=" + banksBean.getId() + "&bankCard=" + bankNum +
                "&bankImg=" + bankImg + "&signature=" + signature + "&timestamp=" + timestamp + "&code=" + code + "&province=" + provinceBean.getSa_code() + "&city=" + cityBean.getSa_code() + "&branchBank=" + branchBankName,new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleSubmitResponse((String) t);
            }

            protected void handleSubmitResponse(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    String em = object.getString("em");
                    ToastUtils.showToast(getApplicationContext(),em);
                    int ec = object.getInt("ec");
                    // On 200 the caller gets RESULT_OK at once. The dialog's confirm button
                    // finishes the activity, while cancel leaves the user here with the result
                    // already set.
                    if (ec == 200) {
                        setResult(RESULT_OK);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeCardActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(em);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    // Reached after every reply that parses, including 200, so the button is
                    // usable again while the success dialog is up.
                    btn_confirm.setClickable(true);
                    btn_confirm.setBackgroundResource(R.drawable.btn_shape);
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_confirm.setClickable(true);
                    btn_confirm.setBackgroundResource(R.drawable.btn_shape);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode,String msg) {
                super.onFailure(errorCode,msg);
                btn_confirm.setClickable(true);
                btn_confirm.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
                ToastUtils.showToast(ChangeCardActivity.this, "请检查网络");
            }
        });
    }

    //获取支持的银行卡信息列表
    public void loadBankList() {
        // Asks for bank list type 1. The list is replaced only on a 200 reply, so a failed refresh
        // keeps the earlier entries.
        HttpRequest.get(this, AppConstants.authBankListUrl + sessionKey + "&type=1", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleBankListResponse((String) t);
            }

            protected void handleBankListResponse(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    BankListBean bean = null;
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONArray array = object.getJSONArray("data");
                        list.clear();
                        for (int i = 0;i < array.length();i++) {
                            bean = new Gson().fromJson(array.get(i).toString(),BankListBean.class);
                            list.add(bean);
                        }
                    } else if (ec == 400) {
                        String em = object.getString("em");
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode,String msg) {
                super.onFailure(errorCode,msg);
            }
        });
    }

    //根据当前的银行卡号，查询当前银行名称
    public void lookupBankByCard() {
        final String bankNum = et_bankNum.getText().toString();
        // Repeats the watcher's length guard on the untrimmed text, so any direct call also skips
        // numbers shorter than 6 characters.
        if (bankNum.length() < 6) {
            return;
        }
        HttpRequest.get(this, AppConstants.bankInfoUrl + sessionKey + "&type=1&card=" + bankNum,new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleBankQueryResponse((String) t);
            }

            protected void handleBankQueryResponse(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    //表示当前卡号，找到了对应的银行
                    if (ec == 200) {
                        JSONObject object1 = object.getJSONObject("data");
                        Gson gson = new Gson();
                        banksBean = gson.fromJson(object1.toString(),BankListBean.class);
                        tv_bankName.setText(banksBean.getName());
                    } else {
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode,String msg) {
                super.onFailure(errorCode,msg);
            }
        });
    }

    //上传银行卡图片
    private void uploadBankImage(RequestParams params) {
        // The URL gets the session, then time_stamp. Md5Utils.signParams is computed over that
        // whole string, and sign_str is appended last so the signed text is exactly what precedes
        // it, e.g. ...&time_stamp=T&sign_str=S.
        String url = AppConstants.imgUploadNewUrl + sessionKey;
        long time_stamp = System.currentTimeMillis();
        String time_stap = String.valueOf(time_stamp);
        String support_url = url + "&time_stamp=" + time_stap;
        String signUrl = Md5Utils.signParams(support_url);
        url = support_url + "&sign_str=" + signUrl;
        HttpRequest.post(url,params,new BaseHttpRequestCallback() {
            @Override
            public void onProgress(int progress, long total, boolean done) {

            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opens here and is closed in onFinish, which runs after
                // either success or failure.
                CommonUtils.showProgressDialog("正在上传图片...", ChangeCardActivity.this);
            }

            @Override
            public void onSuccess(Object t) {
                handleUploadResponse((String) t);
            }

            public void handleUploadResponse(String str) {
                super.onSuccess(str);
                try {
                    JSONObject object = new JSONObject(str);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    ToastUtils.showToast(getApplicationContext(),em);
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        bankImg = data.getString("url");
                        // An empty url in a 200 reply is treated as a failed upload. bankImg stays
                        // empty and the submission sends it blank.
                        if (bankImg.equals("")) {
                            ToastUtils.showToast(getApplicationContext(),"图片上传失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode,String msg) {
                super.onFailure(errorCode,msg);
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    //获取验证码
    private void requestVerifyCode() {
        // Needs card, bank and phone like submitChange does, but not the address or branch.
        if (et_bankNum.getText().toString().equals("")) {
            ToastUtils.showToast(getApplicationContext(),"请输入银行卡号");
            return;
        }
        if (banksBean == null) {
            ToastUtils.showToast(getApplicationContext(),"请选择所属银行");
            return;
        }
        String phone = et_phone.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(),"请输入手机号");
            return;
        }
        // The token is the lowercase MD5 hex of (the lowercase MD5 hex of phone plus a fixed
        // suffix), which is 32 characters. Characters 1–4 and 26–29 are joined into 8 and
        // upper-cased: for hex h0…h31 the token is h1h2h3h4h26h27h28h29.
        String token = Md5Utils.md5Lower(Md5Utils.md5Lower(phone) + "TOKEN_SALT_PLACEHOLDER");
        token = token.substring(1,5) + token.substring(token.length() - 6,token.length() - 2);
        token = token.toUpperCase();
        HttpRequest.get(this,AppConstants.indexSendCodeUrl + sessionKey + "&token=" + token + "&phone=" + phone + "&type=3",new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleVerifyResponse((String) t);
            }

            protected void handleVerifyResponse(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    final String em = object.getString("em");
                    // Only a 200 reply starts the timer and stores timestamp and signature. Every
                    // other outcome, including parse errors, re-enables tv_getCode right away.
                    if (object.getInt("ec") == 200) {
                        codeTimer.start();
                        JSONObject data = object.getJSONObject("data");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                    } else if (object.getInt("ec") == 400) {
                        tv_getCode.setClickable(true);
                        tv_getCode.setBackgroundResource(R.drawable.btn_shape);
                    } else {
                        tv_getCode.setClickable(true);
                        tv_getCode.setBackgroundResource(R.drawable.btn_shape);
                    }
                    ToastUtils.showToast(getApplicationContext(),em);
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_getCode.setClickable(true);
                    tv_getCode.setBackgroundResource(R.drawable.btn_shape);
                }
            }

            @Override
            public void onFailure(int errorCode,String msg) {
                super.onFailure(errorCode,msg);
                tv_getCode.setClickable(true);
                tv_getCode.setBackgroundResource(R.drawable.btn_shape);
                ToastUtils.showToast(getApplicationContext(),"请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                tv_getCode.setClickable(false);
                tv_getCode.setBackgroundResource(R.drawable.rect_biangkuang_gray);
            }
        });
    }

    //按开户城市和所属银行获取支行信息
    public void queryBranchBanks() {
        // Branches are looked up by the city's code and the bank's code at level 2, so both must
        // be chosen first.
        if (cityBean == null) {
            ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.company_qsrkhss));
            return;
        }
        if (banksBean == null) {
            ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.company_qsrkhyh));
            return;
        }
        HttpRequest.get(this,AppConstants.cardBranchUrl + sessionKey + "&level=2&code=" + cityBean.getSa_code() + "&bank=" + banksBean.getCode(),new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleBranchResponse((String) t);
            }

            protected void handleBranchResponse(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    KaihuBankListBean kaiHubanksbean = null;
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        bankListBeen.clear();
                        JSONArray array = object.getJSONArray("data");

                        for (int i = 0; i < array.length();i++) {
                            kaiHubanksbean = new Gson().fromJson(array.get(i).toString(),KaihuBankListBean.class);
                            bankListBeen.add(kaiHubanksbean);
                        }
                        // Names are built in bankListBeen order, so the clicked position indexes
                        // the same branch.
                        List<String> dataList = new ArrayList<>();
                        for (int i = 0; i < bankListBeen.size(); i++) {
                            dataList.add(bankListBeen.get(i).getName());
                        }
                        final AlertDialog dialog = new AlertDialog.Builder(ChangeCardActivity.this).create();
                        View inflate = View.inflate(ChangeCardActivity.this, R.layout.dialog_listview, null);
                        ListView lv_listview = (ListView) inflate.findViewById(R.id.lv_listview);
                        lv_listview.setAdapter(new StringListAdapter(dataList,ChangeCardActivity.this, 4));
                        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                                // Keeps the branch object, stores getBank() as the submitted value
                                // and shows getName() to the user.
                                kaihuBankListBean = bankListBeen.get(position);
                                branchBankName = kaihuBankListBean.getBank();
                                tv_kaihuZhiBank.setText(kaihuBankListBean.getName());
                                dialog.dismiss();
                            }
                        });
                        dialog.setView(inflate);
                        dialog.show();

                    } else if (ec == 400) {
                        String em = object.getString("em");
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode,String msg) {
                super.onFailure(errorCode,msg);
            }
        });
    }

    //获取验证码计时类
    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the full 120 s the label is restored and the view accepts taps again.
            tv_getCode.setText("获取验证码");
            tv_getCode.setClickable(true);
            tv_getCode.setBackgroundResource(R.drawable.btn_shape);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds, e.g. 45300 ms left shows "45s后重发". Each tick
            // also keeps the view disabled and grey.
            tv_getCode.setText((millisUntilFinished / 1000) + "s后重发");
            tv_getCode.setClickable(false);
            tv_getCode.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }
}

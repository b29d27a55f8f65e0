/*
 * Collects the bank-card details and two images that a real-name verification submission needs: a
 * scanned bank-card photo and a face-liveness capture. onCreate reads identity paths and the ID
 * number from the launching Intent and the stored person record, then fetches the bank list and a
 * face status. Tapping an image area requests camera and storage permissions. The granted callback
 * launches the scanner or the liveness screen, and onActivityResult uploads the returned image and
 * keeps its server URL. The next button sends everything in one GET once both URLs exist, and
 * submitState blocks leaving while that request runs.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.BankListBean;
import com.quateza.bean.PersonBean;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionRequest;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.db.PersonDBManager;
import com.quateza.fp.OfflineFaceLivenessActivity;
import com.quateza.fp.utils.ImageDecoder;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.MessageUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证Activity类(单添加银行卡)
 */
public class RealNameActivity_B extends BaseWhiteActivity implements View.OnClickListener, PermissionCallback {

    private ImageView backButton;
    private TextView titleText;
    /**
     * The "front" views show the scanned bank-card front and the "back" views show the
     * face-liveness capture, whatever the layout ids suggest.
     */
    private LinearLayout frontLayout, backLayout;
    private ImageView idCardFrontImage, idCardBackImage;
    private EditText bankNumEdit, phoneEdit;
    private TextView bankNameText;
    private TextView agreementText;
    private CheckBox agreementCheck;
    private Button btnNext;

    /**
     * Each value serves both as the permission request code and as the startActivityForResult
     * code; onClick and onPermissionsGranted use the literals 3 and 6, so they must stay equal to
     * these.
     */
    public final int frontRequestCode = 3;
    public final int backRequestCode = 6;

    /**
     * Empty until loadBankList gets a 200 response; the bank picker dialog is built from it.
     */
    private List<BankListBean> bankList = new ArrayList<>();
    /**
     * Set either by a pick in the bank dialog or by queryBankByCard, whichever happens last;
     * submitRealName refuses to run while it is null.
     */
    private BankListBean selectedBank = null;

    private PersonDBManager dbManager = null;
    private String sessionId = "";
    /**
     * Goes to 1 in the submit request's onStart and to 2 in its onFinish, and is never set back to
     * 0; only the value 1 blocks the back key and the top back button.
     */
    private int submitState = 0;  // 0-未提交，1-正在提交，2-提交完成
    /**
     * Stays 1 unless loadFaceStatus gets a 200 response before the liveness screen is launched; it
     * is passed to that screen as an extra.
     */
    private int faceStatus = 1;
    private PersonBean person = null;
    /**
     * Memory and disk caching are off, so every display refetches the image; the placeholder
     * drawable is shown both while loading and when loading fails.
     */
    private DisplayImageOptions frontImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.smrz_yhkzm3x)
            .showImageOnFail(R.drawable.smrz_yhkzm3x)
            .bitmapConfig(Bitmap.Config.RGB_565)  //图片的解码类型
            .considerExifParams(true)
            .resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位
            .build();
    private DisplayImageOptions backImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.smrz_scsfz3x)
            .showImageOnFail(R.drawable.smrz_scsfz3x)
            .bitmapConfig(Bitmap.Config.RGB_565)  //图片的解码类型
            .considerExifParams(true)
            .resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位
            .build();
    /**
     * Received from the Intent and forwarded unchanged into the submit URL.
     */
    private String frontalPath = "";
    private String oppositePath = "";
    /**
     * Both start from the stored person record and are replaced by successful uploads; the next
     * button requires both to be non-empty.
     */
    private String bankCardImgUrl = "";
    private String handImgUrl = "";

    private String idNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_b);

        // The person record must be loaded here, before initViews, because initViews reads its
        // images, status, card number and phone.
        dbManager = CommonUtils.getPersonDBManager(this);
        sessionId = PrefUtils.getString(this, "session");
        person = dbManager.getPerson();
        frontalPath = getIntent().getStringExtra("frontal");
        oppositePath = getIntent().getStringExtra("opposite");
        idNum = getIntent().getStringExtra("IdNum");
        bankCardImgUrl = person.getU_bank_img();
        handImgUrl = person.getU_card_bank_img();

        // Views are bound first so that the network callbacks started next can update them.
        initViews();
        loadBankList();
        loadFaceStatus();
    }

    private void initViews() {

        backButton = findViewById(R.id.top_back);
        titleText = findViewById(R.id.top_title);
        titleText.setText(R.string.mine_smrz);
        frontLayout = findViewById(R.id.ll_id_card_zheng);
        backLayout = findViewById(R.id.ll_id_card_fan);
        idCardFrontImage = findViewById(R.id.id_card_zheng);
        idCardBackImage = findViewById(R.id.id_card_fan);
        bankNumEdit = findViewById(R.id.et_bankNum);
        bankNameText = findViewById(R.id.tv_bankName);
        phoneEdit = findViewById(R.id.et_phone);
        agreementText = findViewById(R.id.tv_xieyi);
        agreementCheck = findViewById(R.id.cb_xieyi);
        agreementText.setOnClickListener(this);
        btnNext = findViewById(R.id.btn_next);
        backButton.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // With auth status 4, an image area that already has an uploaded image is made
        // unclickable, so it cannot be recaptured; with any other status the stored images are
        // shown but can still be replaced.
        if (person.getU_auth_status() == 4) {
            if (!person.getU_bank_img().equals("")) {
                frontLayout.setClickable(false);
                // The stored value is a relative path, so it is prefixed with the API host before
                // loading.
                ImageLoader.getInstance().displayImage("https://api.app-host.example/" + person.getU_bank_img(), idCardFrontImage, frontImageOptions);
            }
            if (!person.getU_card_bank_img().equals("")) {
                backLayout.setClickable(false);
                ImageLoader.getInstance().displayImage("https://api.app-host.example/" + person.getU_card_bank_img(), idCardBackImage, backImageOptions);
            }
        } else {
            if (!person.getU_bank_img().equals("")) {
                ImageLoader.getInstance().displayImage("https://api.app-host.example/" + person.getU_bank_img(), idCardFrontImage, frontImageOptions);
            }
            if (!person.getU_card_bank_img().equals("")) {
                ImageLoader.getInstance().displayImage("https://api.app-host.example/" + person.getU_card_bank_img(), idCardBackImage, backImageOptions);
            }
        }

        // Only reacts to changes; before the first toggle the button keeps whatever state the
        // layout gives it.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // 可点击
                    btnNext.setClickable(true);
                    btnNext.setBackgroundResource(R.drawable.btn_shape);
                } else {
                    // 不可点击
                    btnNext.setClickable(false);
                    btnNext.setBackgroundResource(R.drawable.btn_shape_se);
                }
            }
        });

        bankNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every text change, so each edit that leaves six or more characters
                // accepted by isValidLuhn fires another lookup. Because this watcher is added
                // before the stored card number is restored below, and before onActivityResult
                // fills in a scanned number, those setText calls can trigger a lookup too.
                if (charSequence.toString().trim().length() > 5 && CommonUtils.isValidLuhn(charSequence.toString())) {
                    // 6位以上查询银行卡信息
                    queryBankByCard();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (!TextUtils.isEmpty(person.getU_bank_card())) {
            bankNumEdit.setText(person.getU_bank_card());
        }
        if (!TextUtils.isEmpty(person.getU_bank_card_phone())) {
            phoneEdit.setText(person.getU_bank_card_phone());
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.top_back:
                // While the submission is running (state 1), the tap is ignored so the request's
                // callbacks still have a live screen.
                if (submitState != 1) {
                    finish();
                }
                break;
            case R.id.ll_id_card_zheng:
                // 正面照
                PermissionHelper.with(this)
                        .requestCode(3)
                        .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new PermissionRationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                                PermissionHelper.rationaleDialog(RealNameActivity_B.this, request).show();
                            }
                        })
                        .request();
                break;
            case R.id.ll_id_card_fan:
                // 反面照
                PermissionHelper.with(this)
                        .requestCode(6)
                        .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new PermissionRationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                                PermissionHelper.rationaleDialog(RealNameActivity_B.this, request).show();
                            }
                        })
                        .request();
                break;
            case R.id.btn_next:
                // Only the two uploaded image URLs are checked here, card image first; the card
                // number, bank and phone are validated inside submitRealName.
                if (TextUtils.isEmpty(bankCardImgUrl)) {
                    MessageUtils.showToast(getApplicationContext(), "请对银行卡正面进行扫描识别");
                } else if (TextUtils.isEmpty(handImgUrl)) {
                    MessageUtils.showToast(getApplicationContext(), "请上传本人采集照");
                } else {
                    // 提交两张照片的名字和银行卡信息
                    submitRealName();
                }
                break;
            case R.id.tv_bankName:
                // 选择银行卡
                if (bankList.size() == 0) {
                    loadBankList();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RealNameActivity_B.this);
                    final String items[] = new String[bankList.size()];
                    for (int i = 0; i < bankList.size(); i++) {
                        items[i] = bankList.get(i).getName();
                    }
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A bank pick is accepted only when a card number has already been
                            // typed; otherwise the choice is dropped with a toast.
                            if (bankNumEdit.getText().toString().equals("")) {
                                MessageUtils.showToast(getApplicationContext(), "请先输入银行卡号");
                            } else {
                                selectedBank = bankList.get(i);
                                bankNameText.setText(items[i]);
                            }
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.tv_xieyi:
                // 协议
                PageNavigator.openArticleWithType(this, "artical-detail", 6);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                           @NonNull int[] grantResults) {
        // The helper routes the outcome back to onPermissionsGranted or onPermissionsDenied on
        // this activity, with the request code used in onClick.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 3:
                // The scanner receives the request code as the "code" extra and reports back to
                // onActivityResult under frontRequestCode.
                Intent intent = new Intent(RealNameActivity_B.this, ScanBankActivity.class);
                intent.putExtra("code", frontRequestCode);
                startActivityForResult(intent, frontRequestCode);
                break;
            case 6:
                Intent i = new Intent(this, OfflineFaceLivenessActivity.class);
                i.putExtra("faceStatus", faceStatus);
                startActivityForResult(i, backRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 3:
                MessageUtils.showToast(this, "获取相机权限失败");
                break;
            case 6:
                MessageUtils.showToast(this, "获取相机权限失败");
                break;
            default:
                break;
        }
        // If Permission is permanently denied, open Permission Settings.
        if (PermissionHelper.hasPermanentlyDenied(this, perms)) {
            PermissionHelper.settingDialog(this, 110).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case frontRequestCode:// 银行卡正面
                // The card image is taken from ScanBankActivity's static field rather than from
                // the result Intent, and resultCode is not consulted; a null bitmap ends the
                // handling without an upload.
                Bitmap bitmap = ScanBankActivity.scannedBitmap;
                if(bitmap == null) {
                    return;
                }
                // The scaled copy is the one both displayed and uploaded.
                Bitmap newFrontBitmap = BitmapUtils.scaleBitmap(bitmap,800);
                if(newFrontBitmap==null) {
                    return;
                }
                idCardFrontImage.setImageBitmap(newFrontBitmap);
                if (data != null) {
                    // Only characters that match the digit pattern are kept; for example the
                    // characters '6','2','2',' ','8' give "6228".
                    char[] cardNumber = data.getCharArrayExtra("StringR");
                    String strNumber = "";
                    for (int i = 0;i< cardNumber.length;i++) {
                        if (isNumeric(String.valueOf(cardNumber[i]))) {
                            strNumber = strNumber + cardNumber[i];
                        }
                    }
                    strNumber = strNumber.replace(" ", "");
                    // Setting the text fires the card-number watcher, which can then look up the
                    // bank.
                    bankNumEdit.setText(strNumber);
                }
                RequestParams frontParams = new RequestParams();
                // The scaled bitmap is saved to a file and posted with type 4 to mark it as the
                // bank-card image.
                frontParams.addFormDataPart("image", new File(BitmapUtils.saveBitmap(newFrontBitmap)));
                frontParams.addFormDataPart("type", 4);
                uploadImage(frontParams, frontRequestCode);
                break;
            case backRequestCode:
                // The liveness capture is used only on RESULT_OK, read from the file path in the
                // "bestimage_path" extra.
                if (resultCode == RESULT_OK) {
                    String bestimage_path = data.getStringExtra("bestimage_path");
                    Bitmap decodeBitmap = ImageDecoder.decodeBitmap(this,bestimage_path);
                    Bitmap backBitmap = BitmapUtils.scaleBitmap(decodeBitmap,800);
                    if(backBitmap == null){
                        return;
                    }
                    // The view gets the decoded bitmap, while the upload uses the scaled copy.
                    idCardBackImage.setImageBitmap(decodeBitmap);
                    RequestParams backParams = new RequestParams();
                    // Posted with type 5 and uploadtype 1; the literal 6 passed below equals
                    // backRequestCode, so the response fills handImgUrl.
                    backParams.addFormDataPart("image", new File(BitmapUtils.saveBitmap(backBitmap)));
                    backParams.addFormDataPart("type", 5);
                    backParams.addFormDataPart("uploadtype", 1);
                    uploadImage(backParams, 6);
                } else {
                    MessageUtils.showToast(getApplicationContext(), "采集图片失败");
                }
                break;
        }
    }

    /**
     * The pattern "[0-9]*" also matches the empty string. Here it is called with one character at
     * a time, so it returns true only for a single digit.
     */
    public boolean isNumeric(String str) {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private void uploadImage(RequestParams params, final int requestCode) {

        // The URL is built in a fixed order: session, then timestamp, then a signature over the
        // whole string so far, then the signature itself. Anything appended after signing, and the
        // form parts, are not covered by the signature.
        String url = AppConstants.imgUploadNewUrl + sessionId;
        url += "&time_stamp=" + System.currentTimeMillis();
        String md5Str = Md5Utils.signParams(url);
        url += "&sign_str=" + md5Str;

        HttpRequest.post(url, params, new BaseHttpRequestCallback() {

            @Override
            public void onSuccess(Object t) {
                // The response body is taken as a String and handed to parseResponse below.
                parseResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // On failure only a toast is shown; the new bitmap stays on screen while the
                // stored URL keeps its old value.
                MessageUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed in onFinish.
                CommonUtils.showProgressDialog("正在上传图片...", RealNameActivity_B.this);
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            public void parseResponse(String resultStr) {
                super.onSuccess(resultStr);

                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int ResultCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    // The server message is shown whatever the result code.
                    MessageUtils.showToast(getApplicationContext(), msg);
                    if (ResultCode == 200) {

                        // An empty "url" in a 200 response leaves the previously stored URL in
                        // place.
                        String imgUrl = jsonObject.getJSONObject("data").getString("url");
                        if (imgUrl.equals("")) {
                            MessageUtils.showToast(getApplicationContext(), "图片上传失败");
                        } else {
                            // The requestCode captured from uploadImage decides which URL field
                            // the new image replaces.
                            switch (requestCode) {
                                case frontRequestCode:
                                    // 银行卡正面
                                    bankCardImgUrl = imgUrl;
                                    break;
                                case backRequestCode:
                                    handImgUrl = imgUrl;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // For a non-200 code the freshly displayed bitmap is replaced: the
                        // previous uploaded image is reloaded if there is one, otherwise the
                        // placeholder.
                        switch (requestCode) {
                            case frontRequestCode:
                                // 银行卡正面
                                if (!TextUtils.isEmpty(bankCardImgUrl)) {
                                    ImageLoader.getInstance().displayImage("https://api.app-host.example/" + bankCardImgUrl, idCardFrontImage, frontImageOptions);
                                } else {
                                    idCardFrontImage.setImageResource(R.drawable.smrz_yhkzm3x);
                                }
                                break;
                            case backRequestCode:
                                if (!TextUtils.isEmpty(handImgUrl)) {
                                    ImageLoader.getInstance().displayImage("https://api.app-host.example/" + handImgUrl, idCardBackImage, backImageOptions);
                                } else {
                                    idCardBackImage.setImageResource(R.drawable.smrz_scsfz3x);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response only logs the error; the fields keep their values and
                    // the new bitmap stays displayed.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs once from onCreate. If the user opens the liveness screen before the response arrives,
     * the default status is sent.
     */
    public void loadFaceStatus() {
        HttpRequest.get(RealNameActivity_B.this, AppConstants.authFaceMathUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                parseResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void parseResponse(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    // The status is replaced only on code 200, with the integer "data" value.
                    if (jsonObject.getInt("ec") == 200) {
                        faceStatus = jsonObject.getInt("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadBankList() {
        // Each successful response replaces the contents of bankList.
        HttpRequest.get(RealNameActivity_B.this, AppConstants.authBankListUrl + sessionId + "&type=1", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                parseResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void parseResponse(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    int code = jsonObject.getInt("ec");
                    // Each array element is re-serialized and parsed with Gson into a
                    // BankListBean. A 400 code shows the server message, and other codes change
                    // nothing.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        bankList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BankListBean bank = new Gson().fromJson(jsonArray.get(i).toString(), BankListBean.class);
                            bankList.add(bank);
                        }
                    } else if (code == 400) {
                        MessageUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void queryBankByCard() {
        String card = bankNumEdit.getText().toString();
        // Checked again on the raw, untrimmed text, because this method can be called directly.
        if (card.length() < 6) {
            return;
        }
        // The card number is appended to the query string as typed, without encoding.
        HttpRequest.get(RealNameActivity_B.this, AppConstants.bankInfoUrl + sessionId + "&type=1&card=" + card, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                parseResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void parseResponse(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Replaces any bank picked earlier in the dialog, and a later dialog pick
                        // replaces this one.
                        selectedBank = gson.fromJson(data.toString(), BankListBean.class);
                        bankNameText.setText(selectedBank.getName());
                    } else {
                        // On a non-200 code the previous selectedBank stays as it was.
                        MessageUtils.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交两张图片地址、姓名、身份证、手机号、银行卡号
     */
    private void submitRealName() {
        String bankCardNum = bankNumEdit.getText().toString(); // 银行卡号
        // The name is read from the launching Intent at submit time rather than stored in a field.
        String idName = getIntent().getStringExtra("IdName"); // 姓名
        if (bankCardNum.equals("")) {
            MessageUtils.showToast(getApplicationContext(), "请输入银行卡号");
            return;
        }
        if (selectedBank == null) {
            MessageUtils.showToast(getApplicationContext(), "请选择所属银行");
            return;
        }
        String phone = phoneEdit.getText().toString();
        if (phone.equals("")) {
            MessageUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }
        // The phone is saved to preferences before the request is sent, so it persists even if the
        // submission fails.
        PrefUtils.putString(this, "smrz_phone", phone);
        // 中文转码
        try {
            // Only the name is URL-encoded; UTF-8 is always available in Java, so the catch branch
            // does not run in practice.
            idName = URLEncoder.encode(idName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // All values are sent as query parameters of a single GET, including both identity paths
        // from the Intent and both uploaded image URLs.
        String url = AppConstants.realAuthSubmitUrl + sessionId + "&name=" + idName + "&phone=" + phone + "&idCard=" + idNum + "&bankId=" + selectedBank.getId() + "&bankCard=" + bankCardNum + "&frontal=" + frontalPath + "&opposite=" + oppositePath + "&bankCardImg=" + bankCardImgUrl + "&handImg=" + handImgUrl;
        HttpRequest.get(RealNameActivity_B.this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                parseResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                MessageUtils.showToast(RealNameActivity_B.this, "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                // While the request runs, the button is disabled and greyed, and state 1 blocks
                // the back key and the top back button.
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(R.drawable.btn_shape_se);
                CommonUtils.showProgressDialog("请稍候...", RealNameActivity_B.this);
                submitState = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the outcome, so the button becomes clickable again even if the
                // agreement box is unchecked.
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(R.drawable.btn_shape);
                CommonUtils.dismissProgressDialog();
                submitState = 2;
            }

            protected void parseResponse(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    String msg = jsonObject.getString("em");
                    MessageUtils.showToast(getApplicationContext(), msg);
                    int code = jsonObject.getInt("ec");
                    // Only on code 200 does the caller get RESULT_OK and the screen close; for any
                    // other code the user stays here after seeing the server message.
                    if (code == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁用手机返回按钮
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&submitState == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

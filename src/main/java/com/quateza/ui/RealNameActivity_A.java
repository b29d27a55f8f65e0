/*
 * Runs the first step of identity verification. The user supplies front and back photos of an ID
 * card, either by camera scan or from the album. Scanned photos are compressed, every photo is
 * uploaded through a signed URL, and the preview is then replaced by the server's stored copy.
 * Upload responses fill frontUrl and backUrl and, for the front side, the name and ID number
 * fields, and these gate the next button. On creation the stored profile is fetched, and depending
 * on its auth status it may prefill the fields, lock the image slots or close the screen. The side
 * being handled travels as a request code through the photo popup, the permission request, the
 * scan or album activity, onActivityResult and the upload callback.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.bean.PersonBean;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionRequest;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.PrefUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名信息提交界面
 */
public class RealNameActivity_A extends BaseWhiteActivity implements View.OnClickListener, PermissionCallback {

    /**
     * The two image views first show the local capture and then the server copy once an upload
     * succeeds.
     */
    private ImageView backButton,frontImageView,backImageView;
    private Button nextButton;
    private LinearLayout frontLayout,backLayout;
    private EditText nameEdit,cardNumEdit;

    private TextView titleView;
    /**
     * Records the side picked last in the photo popup, frontRequestCode or backRequestCode. The
     * album result has no side of its own, so onActivityResult reads this field to know which side
     * the picked image belongs to.
     */
    private int cardType;

    /**
     * These codes serve as permission request codes and as activity request codes. The album
     * upload also sends cardType as the form field type, so the front and back codes must stay
     * equal to the type values 2 and 3 used by scanned uploads.
     */
    public final int frontRequestCode = 2;//身份证正面请求CODE
    public final int backRequestCode = 3;//身份证反面请求CODE
    public final int realNameRequestCode = 6;//实名认证
    /**
     * Used only as the activity request code for the album picker, never for permissions.
     */
    private final int pickImageRequestCode = 909;

    /**
     * Server-relative path of the uploaded front image, prefixed with the image host when
     * displayed. An empty value means there is no front image yet, and it blocks the next button.
     */
    private String frontUrl = "";
    private String backUrl = "";


    /**
     * Assigned in onCreate before loadPersonInfo runs, so the profile callback can save into it.
     */
    private PersonDBManager personDb = null;
    /**
     * Session token read from preferences and appended to every request URL built here.
     */
    private String session = "";

    private DisplayImageOptions frontOptions,backOptions;

    /**
     * Holds the img extra from the last front scan. A value of 9 makes the front upload send empty
     * name and idcard fields.
     */
    private int imgType = 0;


    public RealNameActivity_A() {
        // Both option sets turn off memory and disk caching, so each displayImage call loads the
        // image again. They show the side's placeholder drawable while loading and on failure, and
        // resetViewBeforeLoading clears the old bitmap first.
        frontOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageOnLoading(R.drawable.smrz_sfzzm3x)
                .showImageOnFail(R.drawable.smrz_sfzzm3x)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        backOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageOnLoading(R.drawable.smrz_sfzfm3x)
                .showImageOnFail(R.drawable.smrz_sfzfm3x)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_a);
        // personDb and session must be ready before loadPersonInfo, because its request URL and
        // success callback use them.
        personDb = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(this, "session");
        initViews();
        loadPersonInfo();
    }

    private void initViews() {
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        titleView.setText(R.string.mine_smrz);
        frontLayout = findViewById(R.id.ll_id_card_zheng);
        backLayout = findViewById(R.id.ll_id_card_fan);
        frontImageView = findViewById(R.id.id_card_zheng);
        backImageView = findViewById(R.id.id_card_fan);
        nameEdit = findViewById(R.id.et_name);
        cardNumEdit = findViewById(R.id.et_cardNum);
        nextButton = findViewById(R.id.btn_next);

        // The ID-card containers, not the image views inside them, receive the clicks. This is why
        // setClickable(false) on a container in loadPersonInfo blocks reselecting that side.
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_id_card_zheng:
                //扫描身份证正面
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // The side is stored in the field, not just passed along, because an album result
                // arrives later in onActivityResult and reads it from there.
                cardType = frontRequestCode;
                showPhotoSelectDialog(cardType);
                break;
            case R.id.ll_id_card_fan:
                //扫描身份证反面
                if (CommonUtils.isFastClick()) {
                    return;
                }
                cardType = backRequestCode;
                showPhotoSelectDialog(cardType);
                break;
            case R.id.btn_next:
                //下一步

                if (frontUrl.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请对身份证正面进行扫描识别");
                    return;
                }

                if (backUrl.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请对身份证反面进行扫描识别");
                    return;
                }

                // Name and number are checked only for emptiness; whitespace counts as input.
                String name = nameEdit.getText().toString();
                if (name.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请输入姓名");
                    return;
                }

                String cardNum = cardNumEdit.getText().toString();
                if (cardNum.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请输入正确的身份证号");
                    return;
                }

                // The second step receives both server paths plus the typed name and number. Its
                // result comes back under realNameRequestCode in onActivityResult.
                Intent intent = new Intent(RealNameActivity_A.this,RealNameActivity_B.class);
                intent.putExtra("frontal",frontUrl);
                intent.putExtra("opposite",backUrl);
                intent.putExtra("IdName",name);
                intent.putExtra("IdNum",cardNum);
                startActivityForResult(intent,realNameRequestCode);

                break;
            case R.id.top_back:
                finish();
                break;
        }
    }


    /**
     * 权限回调
     * @param requestCode 请求码 由自己申请时指定
     * @param permissions 本次申请的所有权限
     * @param grantResults 本次申请所有权限的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper reports the outcome to onPermissionsGranted or onPermissionsDenied on
        // this activity, which is passed in as the callback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }




    /**
     * 授权通过
     * @param requestCode 请求码 由自己申请时指定
     * @param perms 本次申请中已授予的权限
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The permission request code names the side. The same code starts ScanCardActivity and
        // later selects the matching branch of onActivityResult.
        switch (requestCode) {
            case frontRequestCode:
                //权限已授权，启动扫描识别
                Intent intent = new Intent(this, ScanCardActivity.class);
                intent.putExtra("code",1);//这是一个调取摄像头检测的动作码，1代表身份证正面，2代表身份证反面
                startActivityForResult(intent, frontRequestCode);
                break;
            case backRequestCode:
                Intent intent2 = new Intent(this, ScanCardActivity.class);
                intent2.putExtra("code",2);//这是一个调取摄像头检测的动作码，1代表身份证正面，2代表身份证反面
                startActivityForResult(intent2, backRequestCode);
                break;
        }
    }

    /**
     * 授权被拒绝
     * @param requestCode 请求码 由自己申请时指定
     * @param perms 本次申请中被拒绝的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case frontRequestCode:
                ToastUtils.showToast(this,"获取相机权限失败");
                break;
            case backRequestCode:
                ToastUtils.showToast(this,"获取相机权限失败");
                break;
        }
        // PermissionHelper's settings dialog, created here with code 110, is shown only when the
        // helper reports a permission as always denied.
        if (PermissionHelper.hasAlwaysDeniedPermission(this, perms)) {
            PermissionHelper.defaultSettingDialog(this,110)
                    .show();
        }
    }

    /**
     * 接收扫描的结果
     *
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap,bitmap1;
        Bitmap bitmapImg;

        // For the two scan codes, the captured bitmap is read from the static
        // ScanCardActivity.lastCapture, not from the intent; data only carries extras. A missing
        // bitmap or null data ends handling with no upload.
        switch (requestCode) {
            case frontRequestCode:
                bitmap = ScanCardActivity.lastCapture;
                if (bitmap == null || data == null) {
                    return;
                }

                // The raw capture is shown before the upload. If the server rejects the upload,
                // the callback swaps it back to the stored image or the placeholder.
                frontImageView.setImageBitmap(bitmap);

                // getIntExtra returns 0 when img is missing, which counts as not 9, so the
                // scanner's name and num extras are sent.
                imgType = data.getIntExtra("img",0);

                //进行二次压缩
                bitmapImg = BitmapUtils.compressBitmap(bitmap,800);
                // When compression returns null, handling stops with the capture already on screen
                // and nothing uploaded.
                if (bitmapImg == null) {
                    return;
                }

                RequestParams params_zheng = new RequestParams();
                // BitmapUtils.saveBitmap writes the compressed bitmap to a file, and that file is
                // sent, not the original capture.
                params_zheng.addFormDataPart("image",new File(BitmapUtils.saveBitmap(bitmapImg)));//图像路径
                params_zheng.addFormDataPart("type",2);//正面的type为2

                if (imgType != 9) {
                    //将身份证姓名和号码传到参数中
                    params_zheng.addFormDataPart("name",data.getStringExtra("name"));//姓名
                    params_zheng.addFormDataPart("idcard",data.getStringExtra("num"));//身份证号
                } else {
                    // When img is 9, the name and idcard parts are still sent, as empty strings.
                    params_zheng.addFormDataPart("name","");//姓名
                    params_zheng.addFormDataPart("idcard","");//身份证号
                }

                uploadCardImage(params_zheng,frontRequestCode);
                break;
            case backRequestCode:
                bitmap1 = ScanCardActivity.lastCapture;
                if (bitmap1 == null || data == null) {
                    return;
                }

                // The back side uses img in its own way. A value of 9 uploads only the image and
                // type, while any other value (0 when absent) reads the period extra and may add
                // it.
                int back_imageType = data.getIntExtra("img",0);

                //对图片进行处理
                bitmapImg = BitmapUtils.compressBitmap(bitmap1,800);
                if (bitmapImg == null) {
                    return;
                }

                if (back_imageType == 9) {
                    backImageView.setImageBitmap(bitmap1);

                    RequestParams params_fan = new RequestParams();
                    String imgPath_fan = BitmapUtils.saveBitmap(bitmapImg);

                    params_fan.addFormDataPart("image",new File(imgPath_fan));
                    params_fan.addFormDataPart("type",3);

                    uploadCardImage(params_fan,backRequestCode);
                } else {
                    String time = data.getStringExtra("period");
                    backImageView.setImageBitmap(bitmap1);

                    RequestParams params_fan = new RequestParams();
                    String imgPath_fan = BitmapUtils.saveBitmap(bitmapImg);

                    params_fan.addFormDataPart("image",new File(imgPath_fan));
                    params_fan.addFormDataPart("type",3);

                    //有效期未过期时才上传period参数
                    if (isValidPeriod(time)) {
                        // Example: for period "2015.03.01-2025.03.01", isValidPeriod returns true
                        // during March 2025 and the part is added, but in April 2025 it returns
                        // false. Both branches upload, so the check only decides whether the
                        // period part is present.
                        params_fan.addFormDataPart("period",time);//身份证有效时间
                        uploadCardImage(params_fan,backRequestCode);
                    } else {
                        uploadCardImage(params_fan,backRequestCode);
                    }
                }

                break;
            case realNameRequestCode:
                //实名认证第二页返回
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            // Album images are uploaded as picked, without the compression applied to scans, and
            // without name, idcard or period parts. cardType both sets the type field and routes
            // the response in uploadCardImage.
            case pickImageRequestCode:
                //相册选取
                if (data == null) {
                    return;
                }
                ArrayList<String> choice_images =
                        data.getStringArrayListExtra("data");
                // Only the first path in the returned list is used.
                String images = choice_images.get(0);

                RequestParams params = new RequestParams();
                params.addFormDataPart("image",new File(images));
                params.addFormDataPart("type",cardType);
                uploadCardImage(params,cardType);

                break;
        }
    }

    //上传身份证图片
    private void uploadCardImage(RequestParams params,final int cardtype) {

        // The signature covers the base URL, session and timestamp. It must be computed after the
        // timestamp is appended and before sign_str itself is added; the form parts in params are
        // not part of the signed string.
        String requestUrl = AppConstants.imgUploadNewUrl + session;
        requestUrl += "&time_stamp=";
        // Current time in milliseconds, so uploads made at different moments carry different
        // timestamps and signatures.
        long timeStamp = System.currentTimeMillis();

        requestUrl += timeStamp;

        String sign_str = Md5Utils.signParams(requestUrl);
        requestUrl += "&sign_str=";

        requestUrl += sign_str;

        // The progress dialog opened in onStart is closed in onFinish.
        HttpRequest.post(requestUrl, params, new BaseHttpRequestCallback() {

            @Override
            public void onSuccess(Object t) {
                // The cast assumes the response body arrives as a String.
                String json = (String) t;
                handleUploadResult(json);
            }

            // The em message is toasted for every response that parses that far, success or not.
            // cardtype, captured from the upload call, selects which side's state the response
            // updates.
            public void handleUploadResult(String json)  {
                super.onSuccess(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    ToastUtils.showToast(getApplicationContext(), em);

                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Log.d("mjjjj", "onSuccess");
                        String url = data.getString("url");

                        switch (cardtype) {
                            case frontRequestCode:
                                // frontUrl is assigned before name and idcard are read. If either
                                // key is missing, the JSONException leaves frontUrl set but the
                                // fields and the image unchanged. The recognized name and number
                                // overwrite whatever the user had typed.
                                frontUrl = url;
                                String sfz_name = data.getString("name");
                                String sfz_num = data.getString("idcard");

                                nameEdit.setText(sfz_name);
                                cardNumEdit.setText(sfz_num);
                                // Replaces the local capture shown in onActivityResult with the
                                // server copy.
                                ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + frontUrl, frontImageView,frontOptions);
                                break;
                            case backRequestCode:
                                backUrl = url;
                                // sxday and qfday are read only for the log line below. A response
                                // missing either key throws after backUrl is already set.
                                String sfz_period = data.getString("sxday");
                                String sfz_period2 = data.getString("qfday");
                                ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + backUrl, backImageView,backOptions);
                                Log.e("sfz====", sfz_period+"*********"+sfz_period2);
                                break;
                        }

                    } else {
                        // A non-200 reply undoes the early preview: the previously uploaded image
                        // is shown again if one exists, otherwise the side's placeholder.
                        switch (cardtype) {
                            case frontRequestCode:
                                if (!TextUtils.isEmpty(frontUrl)) {
                                    ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + frontUrl, frontImageView,frontOptions);
                                } else {
                                    frontImageView.setImageResource(R.drawable.smrz_sfzzm3x);
                                }
                                break;
                            case backRequestCode:
                                if (!TextUtils.isEmpty(backUrl)) {
                                    ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + backUrl, backImageView,backOptions);
                                } else {
                                    backImageView.setImageResource(R.drawable.smrz_sfzfm3x);
                                }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; any state assigned before the failing key
                    // stays as it is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A network failure leaves the local capture on screen and frontUrl or backUrl
                // unchanged.
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("正在上传图片...", RealNameActivity_A.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }
        });
    }


    /**
     * 获取个人信息
     */
    public void loadPersonInfo() {
        // Unlike uploads, this request carries only the session, with no timestamp or signature.
        String requestUrl = AppConstants.personalInfoUrl + session;

        HttpRequest.get(this, requestUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                String json = (String) t;
                handlePersonInfo(json);
            }

            protected void handlePersonInfo(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    // Non-200 replies are ignored, leaving all fields and paths as they were.
                    if (ec == 200) {//获取个人信息成功
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        PersonBean person = gson.fromJson(jsonData.toString(), PersonBean.class);
                        // The whole profile is saved locally before any status check. The stored
                        // card paths then replace frontUrl and backUrl, so a user with earlier
                        // uploads can press next without uploading again.
                        personDb.savePerson(person);
                        int approveStatus = person.getU_auth_status();
                        frontUrl = person.getU_card_frontal();
                        backUrl = person.getU_card_opposite();
                        // Status 4 shows the stored images and makes each container that has a
                        // stored image unclickable, so only sides without one can be replaced.
                        // Name and number stay editable.
                        if (approveStatus == 4) {

                            if (!person.getU_card_frontal().equals("")) {
                                frontLayout.setClickable(false);
                                ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + person.getU_card_frontal(), frontImageView,frontOptions);
                            }
                            if (!person.getU_card_opposite().equals("")) {
                                backLayout.setClickable(false);
                                ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + person.getU_card_opposite(), backImageView,backOptions);
                            }
                            if (!person.getU_real_name().equals("")) {

                                nameEdit.setText(person.getU_real_name());
                            }
                            if (!person.getU_id_number().equals("")) {

                                cardNumEdit.setText(person.getU_id_number());
                            }
                        } else if (approveStatus == 3 || approveStatus == 2) {
                            // Statuses 2 and 3 close this screen at once, without setting a
                            // result.
                            finish();
                        }else{
                            if (!person.getU_card_frontal().equals("")) {
                                ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + person.getU_card_frontal(), frontImageView,frontOptions);
                            }
                            if (!person.getU_card_opposite().equals("")) {
                                ImageLoader.getInstance().displayImage("https://api.cardapp.example/" + person.getU_card_opposite(), backImageView,backOptions);
                            }
                            if (!person.getU_real_name().equals("")) {

                                nameEdit.setText(person.getU_real_name());
                            }
                            if (!person.getU_id_number().equals("")) {

                                cardNumEdit.setText(person.getU_id_number());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    //判断日期是否在有限期内
    private boolean isValidPeriod(String period) {
        // A 13-character value ending in 长期 is accepted without any date check. A 21-character
        // value is parsed as a date range, and any other length returns false.
        if (period.endsWith("长期") && period.length() == 13) {//取得是长期
            return true;
        } else if (period.length() == 21) {
            // For a 21-character value such as "2015.03.01-2025.03.01", substring(11) gives
            // "2025.03.01". Its first four characters are the end year and characters five and six
            // the end month; the separators are not checked.
            String m = period.substring(11,period.length());
            String m2 = m.substring(0,4);
            String m3 = m.substring(5,7);

            // isDigits stops non-numeric text from reaching parseInt below.
            if (false == isDigits(m2)) {
                return  false;
            }

            if (false == isDigits(m3)) {
                return false;
            }

            int year2 = Integer.parseInt(m2);
            int month2 = Integer.parseInt(m3);

            long time = System.currentTimeMillis();
            // Only the current year and month are compared; the day of the end date is ignored.
            String time_str = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));

            int year1 = Integer.parseInt(time_str.substring(0, 4));
            int month1 = Integer.parseInt(time_str.substring(5, 7));

            if (year1 < year2) {
                return true;
            } else if (year1 == year2) {
                // Within the same year the period stays valid through the whole end month. With
                // end month 03, March gives 3 < 4 and returns true, while April gives 4 >= 4 and
                // returns false.
                if (month1 >= month2 + 1) {
                    return false;
                } if (month1 < month2 +1) {
                    return true;
                }
            } else if (year1 > year2) {
                return false;
            }

        }

        return false;
    }

    /**
     * 判断是字符串是否是数字
     */
    public boolean isDigits(String string) {
        // The pattern allows zero or more digits, and matches() requires the whole string to fit.
        // So "2025" passes, "20a5" fails and an empty string passes.
        return Pattern.compile("[0-9]*").matcher(string).matches();
    }

    //选择相册还是拍照
    private void showPhotoSelectDialog(final int cardType) {
        View popWindowView = getLayoutInflater().inflate(R.layout.dialog_photo_select, null);
        // The popup fills the whole display and is focusable, so it takes input. Tapping the
        // dialog_ll area dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popWindowView,
                getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight(), true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        // PopupWindow needs a non-null background to react to the back key on older platform
        // versions; an empty ColorDrawable adds no visible color.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView albumBtn = popWindowView.findViewById(R.id.tv_photo);
        TextView cameraBtn = popWindowView.findViewById(R.id.tv_photograph);
        TextView cancelBtn = popWindowView.findViewById(R.id.tv_cancle);
        LinearLayout dialogLL = popWindowView.findViewById(R.id.dialog_ll);

        // The album choice does not pass the side; it is read later from the cardType field set in
        // onClick.
        albumBtn.setOnClickListener(view -> {
            openAlbum(popupWindow,view);
        });

        cameraBtn.setOnClickListener(v -> {
            // The camera path passes the side explicitly, and it becomes the permission request
            // code.
            requestCameraPermission(cardType,popupWindow,v);
        });

        cancelBtn.setOnClickListener(v-> {
            cancelDialog(popupWindow,v);
        });

        dialogLL.setOnClickListener(v-> {
            dismissDialog(popupWindow,v);
        });
    }

    //打开相册
    private void openAlbum(PopupWindow popupWindow,View v) {
        // The picker's result arrives under pickImageRequestCode, and the popup closes right after
        // the picker is launched.
        Intent intent = new Intent(RealNameActivity_A.this, PickOrTakeImageActivity.class);
        intent.putExtra("extra_nums", 1);
        intent.putExtra("title", "选择图片");
        startActivityForResult(intent, pickImageRequestCode);

        popupWindow.dismiss();
    }

    //请求相机权限开启拍照
    private void requestCameraPermission(int cardType,PopupWindow popupWindow,View v) {
        // Any value other than frontRequestCode takes the back branch. Both branches request
        // camera and external storage write access and show the helper's rationale dialog when
        // asked; they differ only in request code.
        if (cardType == frontRequestCode) {
            PermissionHelper.with(this)
                    .requestCode(frontRequestCode)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale((requestCode, request) -> {
                        retryPermission(requestCode,request);
                    })
                    .send();
        } else {
            PermissionHelper.with(this)
                    .requestCode(backRequestCode)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new PermissionRationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                            PermissionHelper.rationaleDialog(RealNameActivity_A.this, request).show();
                        }
                    })
                    .send();
        }

        // The popup is dismissed as soon as the request is sent, before the user answers the
        // permission prompt.
        popupWindow.dismiss();
    }

    private void retryPermission(int requestCode,PermissionRequest request) {
        // Used by the front branch's rationale lambda; the back branch builds the same dialog
        // inline.
        PermissionHelper.rationaleDialog(this, request).show();
    }

    /**
     * Both static helpers only close the popup they are given.
     */
    private static void cancelDialog(PopupWindow popupWindow,View v) {
        popupWindow.dismiss();
    }

    private static void dismissDialog(PopupWindow popupWindow,View v) {
        popupWindow.dismiss();
    }
}

/*
 * Runs the form for registering a company merchant: it fetches any saved details, lets the user
 * pick three photos, uploads each one as it is chosen, and then submits the text fields together
 * with the photo paths the server returned. onCreate reads the session id, wires the views and
 * starts loadCompanyInfo, whose callback fills the fields, stores saved photo paths and, for some
 * statuses, locks choices. Picks return through onActivityResult into uploadImage, which records
 * each server path in licensePhotoUrl, permitPhotoUrl or companyPhotoUrl. submitCompany checks
 * those paths and the text fields, sends a GET request, and on success opens the confirm screen,
 * whose RESULT_OK also closes this one.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.BankListBean;
import com.quateza.bean.CompanyBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通公司商户
 */
public class OpenCompanyActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backButton, businessLicenseView, openingPermitView, companyPhotoView, publicIcon, privateIcon;
    private EditText shopNameEdit, licenseNumEdit, addressEdit;
    private LinearLayout publicLayout, privateLayout;
    private Button nextButton;
    private TextView titleView, accountTypeText;

    /**
     * Request codes that tell onActivityResult which photo slot, or the confirm screen, a result
     * belongs to; each must differ from the others.
     */
    private final int REQUEST_BUSINESS_LICENSE = 700;
    private final int REQUEST_OPENING_PERMIT = 701;
    private final int REQUEST_COMPANY_PHOTO = 702;
    private final int REQUEST_CONFIRM = 703;
    /**
     * Session token read in onCreate and appended right after the endpoint constant in every
     * request this screen makes.
     */
    private String sessionId = "";
    /**
     * Filled only by loadCompanyInfo when the saved status is 0, 4 or 5; submitCompany writes the
     * name into it and hands it to the confirm screen, so it stays null until that load fills it.
     */
    private CompanyBean companyBean = null;
    /**
     * Server-side paths of the three photos; an empty string means the slot has no uploaded photo,
     * which is exactly what submitCompany checks before sending.
     */
    private String licensePhotoUrl = "", permitPhotoUrl = "", companyPhotoUrl = "";
    /**
     * Account type sent to the server: "1" for the public account, which asks for an opening
     * permit, and "2" for the private one, which asks for a bank card front.
     */
    private String accountType = "1";
    /**
     * Display options for the three remote photos, differing only in placeholder drawable; memory
     * and disc caching are both off. khxkOptions is rebuilt in loadCompanyInfo so its placeholder
     * matches the account type.
     */
    private DisplayImageOptions yyzzOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.company_yyzz)
            .showImageOnFail(R.drawable.company_yyzz)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build(),
            khxkOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.company_khxk)
            .showImageOnFail(R.drawable.company_khxk)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build(),
            mtzOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.company_mtz)
            .showImageOnFail(R.drawable.company_mtz)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencompany);

        // Read before loadCompanyInfo so the first request already carries the session.
        sessionId = PrefUtils.getString(this, "session");

        initViews();
        // Asynchronous: the form is usable before the saved data arrives, and that callback then
        // sets the text fields, replacing anything typed meanwhile.
        loadCompanyInfo();
    }

    //初始化视图
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        businessLicenseView = (ImageView) findViewById(R.id.img_yyzz);
        openingPermitView = (ImageView) findViewById(R.id.img_khxk);
        companyPhotoView = (ImageView) findViewById(R.id.img_mtz);
        shopNameEdit = (EditText) findViewById(R.id.et_shopName);
        licenseNumEdit = (EditText) findViewById(R.id.et_yyzzNum);
        addressEdit = (EditText) findViewById(R.id.et_companyAddress);
        nextButton = (Button) findViewById(R.id.btn_next);
        publicLayout = (LinearLayout) findViewById(R.id.ll_public);
        privateLayout = (LinearLayout) findViewById(R.id.ll_private);
        publicIcon = (ImageView) findViewById(R.id.img_public);
        privateIcon = (ImageView) findViewById(R.id.img_private);
        accountTypeText = (TextView) findViewById(R.id.tv_2);

        // Every clickable view routes to onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        businessLicenseView.setOnClickListener(this);
        openingPermitView.setOnClickListener(this);
        companyPhotoView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        titleView.setText(R.string.mine_company);
    }

    //单击事件处理
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_back:
                finish();
                break;
            // Each photo tile opens the picker asking for one image; only the request code
            // differs, and it decides which slot onActivityResult fills.
            case R.id.img_yyzz:
                //营业执照
                Intent imgIntent = new Intent(this, PickOrTakeImageActivity.class);
                imgIntent.putExtra("extra_nums", 1);
                imgIntent.putExtra("title", "选择图片");
                startActivityForResult(imgIntent, REQUEST_BUSINESS_LICENSE);
                break;
            case R.id.img_khxk:
                //开户许可证或银行卡正面
                Intent imgIntent1 = new Intent(this, PickOrTakeImageActivity.class);
                imgIntent1.putExtra("extra_nums", 1);
                imgIntent1.putExtra("title", "选择图片");
                startActivityForResult(imgIntent1, REQUEST_OPENING_PERMIT);
                break;
            case R.id.img_mtz:
                //门头照
                Intent imgIntent2 = new Intent(this, PickOrTakeImageActivity.class);
                imgIntent2.putExtra("extra_nums", 1);
                imgIntent2.putExtra("title", "选择图片");
                startActivityForResult(imgIntent2, REQUEST_COMPANY_PHOTO);
                break;
            // Validation and the request live in submitCompany; the button is disabled only while
            // that request runs.
            case R.id.btn_next:
                submitCompany();
                break;
            // Switching to the public account clears both the license and permit paths, so
            // submitCompany refuses until they are uploaded again, and resets the permit tile to
            // its public placeholder.
            case R.id.ll_public:
                licensePhotoUrl = "";
                permitPhotoUrl = "";
                accountType = "1";
                publicIcon.setImageResource(R.drawable.shoukuan_select3x);
                privateIcon.setImageResource(R.drawable.shoukuan_nomal3x);
                accountTypeText.setText(R.string.company_sckhxk);

                openingPermitView.setImageResource(R.drawable.company_khxk);

                break;
            // Same reset as the public case, but with type "2" and the bank-card prompt and
            // placeholder.
            case R.id.ll_private:
                accountType = "2";
                licensePhotoUrl = "";
                permitPhotoUrl = "";
                publicIcon.setImageResource(R.drawable.shoukuan_nomal3x);
                privateIcon.setImageResource(R.drawable.shoukuan_select3x);
                accountTypeText.setText(R.string.company_scyhkzm);

                openingPermitView.setImageResource(R.drawable.company_yhzm);

                break;
            default:
                break;
        }
    }

    //相册回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The three picker cases differ only in target view and the upload type code: 6 for the
        // license, 7 for the permit or bank card, 9 for the shop front photo.
        switch (requestCode){
            case REQUEST_BUSINESS_LICENSE:
                // A cancelled pick gives null data; returning here skips the decode and upload.
                if (data == null) {
                    return;
                }

                //营业执照
                ArrayList<String> files = data.getStringArrayListExtra("data");
                String file = files.get(0);
                try {
                    // The decoded bitmap is shown at once, before upload; it is then re-saved
                    // through BitmapUtils.saveBitmap and that saved path, not the picked file, is
                    // what gets uploaded.
                    Bitmap bm = BitmapUtils.decodeFile(file);
                    businessLicenseView.setImageBitmap(bm);
                    // A null bitmap still clears the view but skips the upload, leaving the stored
                    // path unchanged.
                    if (bm != null)
                        uploadImage(BitmapUtils.saveBitmap(bm), 6);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_OPENING_PERMIT:
                if (data == null) {
                    return;
                }

                //开户许可证或者银行卡正面
                ArrayList<String> files1 = data.getStringArrayListExtra("data");
                String file1 = files1.get(0);
                try {
                    Bitmap bm = BitmapUtils.decodeFile(file1);
                    openingPermitView.setImageBitmap(bm);
                    if (bm != null)
                        uploadImage(BitmapUtils.saveBitmap(bm), 7);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_COMPANY_PHOTO:
                if (data == null) {
                    return;
                }

                //门头照
                ArrayList<String> files2 = data.getStringArrayListExtra("data");
                String file2 = files2.get(0);
                try {
                    Bitmap bm = BitmapUtils.decodeFile(file2);
                    companyPhotoView.setImageBitmap(bm);
                    if (bm != null)
                        uploadImage(BitmapUtils.saveBitmap(bm), 9);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            // The confirm screen reports success with RESULT_OK; this screen then passes RESULT_OK
            // to its own caller and closes, while any other result leaves the form open.
            case REQUEST_CONFIRM:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    //加载已填信息
    private void loadCompanyInfo(){
        // GET with the session appended; the response string is parsed in handleCompanyInfo.
        HttpRequest.get(this, AppConstants.companyAuthUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleCompanyInfo((String) t);
            }

            protected void handleCompanyInfo(String t){
                try {
                    JSONObject rootJson = new JSONObject(t);
                    // ec 200 means success; any other value shows the server message em as a toast
                    // and fills nothing.
                    int ec = rootJson.getInt("ec");
                    String em = rootJson.getString("em");

                    if (ec == 200){
                        JSONObject dataJson = rootJson.getJSONObject("data");
                        // Only statuses 0, 4 and 5 fill the form; any other status leaves the
                        // fields empty and companyBean null.
                        int status = dataJson.getInt("sr_status");

                        //显示已经填过的资料
                        if (status == 0 || status == 4 || status == 5){
                            Gson gson = new Gson();
                            // Gson maps the whole data object into CompanyBean; the three region
                            // entries are set separately at the end.
                            companyBean = gson.fromJson(dataJson.toString(), CompanyBean.class);

                            // The account-type UI is only updated when the saved type is
                            // non-empty; any value other than "1" is shown as private.
                            if (!TextUtils.isEmpty(companyBean.getSr_account_type())){
                                accountType = companyBean.getSr_account_type();

                                if (accountType.equals("1")){
                                    //公户
                                    publicIcon.setImageResource(R.drawable.shoukuan_select3x);
                                    privateIcon.setImageResource(R.drawable.shoukuan_nomal3x);
                                    accountTypeText.setText(R.string.company_sckhxk);

                                    // Rebuilt so the permit tile's loading and failure placeholder
                                    // matches the account type; this must happen before the
                                    // displayImage call for that tile below.
                                    khxkOptions = new DisplayImageOptions.Builder()
                                            .cacheInMemory(false)
                                            .cacheOnDisc(false)
                                            .showImageOnLoading(R.drawable.company_khxk)
                                            .showImageOnFail(R.drawable.company_khxk)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .considerExifParams(true)
                                            .resetViewBeforeLoading(true)
                                            .build();
                                }else {
                                    //私户
                                    publicIcon.setImageResource(R.drawable.shoukuan_nomal3x);
                                    privateIcon.setImageResource(R.drawable.shoukuan_select3x);
                                    accountTypeText.setText(R.string.company_scyhkzm);

                                    khxkOptions = new DisplayImageOptions.Builder()
                                            .cacheInMemory(false)
                                            .cacheOnDisc(false)
                                            .showImageOnLoading(R.drawable.company_yhzm)
                                            .showImageOnFail(R.drawable.company_yhzm)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .considerExifParams(true)
                                            .resetViewBeforeLoading(true)
                                            .build();
                                }

                                // Statuses 4 and 5 lock the account-type choice; each photo tile
                                // below is locked too, but only when a saved photo exists for it.
                                if (status == 4 || status == 5){
                                    publicLayout.setClickable(false);
                                    privateLayout.setClickable(false);
                                }
                            }

                            //商户名称
                            if (!TextUtils.isEmpty(companyBean.getSr_mer_name()))
                                shopNameEdit.setText(companyBean.getSr_mer_name());

                            //营业执照编号
                            if (!TextUtils.isEmpty(companyBean.getSr_license_code()))
                                licenseNumEdit.setText(companyBean.getSr_license_code());

                            //地址
                            if (!TextUtils.isEmpty(companyBean.getSr_address()))
                                addressEdit.setText(companyBean.getSr_address());

                            // Storing the saved path counts the photo as uploaded, so
                            // submitCompany passes without a new pick; the relative path is joined
                            // to a fixed host prefix only for display.
                            if (!TextUtils.isEmpty(companyBean.getSr_license_photo())){
                                licensePhotoUrl = companyBean.getSr_license_photo();
                                ImageLoader.getInstance().displayImage("https://api.shop.example/" + companyBean.getSr_license_photo(), businessLicenseView, yyzzOptions);

                                if (status == 4 || status == 5)
                                    businessLicenseView.setClickable(false);
                            }

                            // Same pattern for the permit or bank card photo, using the
                            // type-specific khxkOptions chosen above.
                            if (!TextUtils.isEmpty(companyBean.getSr_bk_license_photo())){
                                permitPhotoUrl = companyBean.getSr_bk_license_photo();
                                ImageLoader.getInstance().displayImage("https://api.shop.example/" + companyBean.getSr_bk_license_photo(), openingPermitView, khxkOptions);

                                if (status == 4 || status == 5)
                                    openingPermitView.setClickable(false);
                            }

                            // Same pattern for the shop front photo, with its own placeholder
                            // options.
                            if (!TextUtils.isEmpty(companyBean.getSr_company_photo())){
                                companyPhotoUrl = companyBean.getSr_company_photo();
                                ImageLoader.getInstance().displayImage("https://api.shop.example/" + companyBean.getSr_company_photo(), companyPhotoView, mtzOptions);

                                if (status == 4 || status == 5)
                                    companyPhotoView.setClickable(false);
                            }

                            // sr_county holds pro, city and county objects, each read as a
                            // BankListBean and copied as name and code into an AddressBean; a
                            // missing key throws JSONException, caught below after the fields
                            // above are already filled.
                            JSONObject countyJson = dataJson.getJSONObject("sr_county");
                            BankListBean pro = gson.fromJson(countyJson.getJSONObject("pro").toString(), BankListBean.class);
                            BankListBean city = gson.fromJson(countyJson.getJSONObject("city").toString(), BankListBean.class);
                            BankListBean county = gson.fromJson(countyJson.getJSONObject("county").toString(), BankListBean.class);

                            companyBean.setPro(new AddressBean(pro.getName(), pro.getCode()));
                            companyBean.setCity(new AddressBean(city.getName(), city.getCode()));
                            companyBean.setCounty(new AddressBean(county.getName(), county.getCode()));
                        }
                    }else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure only runs the base handler; the form stays as the user left it.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    //图片上传
    private void uploadImage(String path, int type){
        // The image goes as a multipart file part beside the numeric type code that names its
        // slot.
        RequestParams params = new RequestParams();
        params.addFormDataPart("image", new File(path));
        params.addFormDataPart("type", type);

        // The signature is computed over the whole URL built so far, timestamp included, then
        // appended as sign_str; reordering these three lines changes what is signed.
        String api = AppConstants.imgUploadUrl + sessionId;
        api += "&time_stamp=" + System.currentTimeMillis();
        api += "&sign_str=" + Md5Utils.signParams(api);
        HttpRequest.post(api, params, new BaseHttpRequestCallback() {
            @Override
            public void onSuccess(Object t) {
                handleUploadResult((String) t);
            }

            public void handleUploadResult(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // The server message is toasted whether or not ec is 200.
                    ToastUtils.showToast(getApplicationContext(), em);

                    if (ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String url = jsonObject1.getString("url");

                        // An empty url counts as a failure even with ec 200, and the stored path
                        // keeps its old value.
                        if (url.equals(""))
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        else {
                            // For the license, type 6, the response also carries reg_num, name and
                            // address, which overwrite the three text fields; if one is missing,
                            // getString throws and the path is not stored.
                            if (type == 6) {
                                //营业执照
                                String reg_num = jsonObject1.getString("reg_num");
                                String name = jsonObject1.getString("name");
                                String address = jsonObject1.getString("address");

                                shopNameEdit.setText(name);
                                licenseNumEdit.setText(reg_num);
                                addressEdit.setText(address);
                                licensePhotoUrl = url;
                            } else if (type == 7) {
                                //开户许可证或者银行卡正面
                                permitPhotoUrl = url;
                            } else if (type == 9) {
                                //门头照
                                companyPhotoUrl = url;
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
                // Shown in addition to the base handler; the stored path for the slot is left as
                // it was.
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is dismissed in onFinish.
                CommonUtils.showProgressDialog("正在上传图片...", OpenCompanyActivity.this);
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

    //提交资料
    private void submitCompany(){
        //营业执照
        if (licensePhotoUrl.equals("")){
            // Checks run in a fixed order and stop at the first failure, so only one toast shows:
            // the three photo paths first, then name, license code and address.
            ToastUtils.showToast(getApplicationContext(), "请上传营业执照");
            return;
        }

        //开户许可证或者银行卡正面
        if (permitPhotoUrl.equals("")){
            // The prompt depends on accountType; a value other than "1" or "2" returns with no
            // toast.
            if (accountType.equals("1"))
                ToastUtils.showToast(getApplicationContext(), "请上传开户许可");
            else if (accountType.equals("2"))
                ToastUtils.showToast(getApplicationContext(), "请上传银行卡正面");
            return;
        }

        //门头照
        if (companyPhotoUrl.equals("")){
            ToastUtils.showToast(getApplicationContext(), "请上传门头照");
            return;
        }

        //商户名称
        String shopName = shopNameEdit.getText().toString();
        // Only exact emptiness is rejected here; input made of spaces passes.
        if (shopName.equals("")){
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrshqc));
            return;
        }

        //证件编码
        String licenseCode = licenseNumEdit.getText().toString();
        if (licenseCode.equals("")){
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsryyzzbm));
            return;
        }

        //详细地址
        String address = addressEdit.getText().toString();
        if (address.equals("")){
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrgsjydz));
            return;
        }

        // Only the name is written back into companyBean before it goes to the confirm screen;
        // code and address are sent to the server but not updated in the bean.
        companyBean.setSr_mer_name(shopName);

        try {
            // Encoding comes after the bean update, so the bean keeps the raw name while the URL
            // gets the encoded form; for example a space becomes "+".
            shopName = URLEncoder.encode(shopName, "utf-8");
            licenseCode = URLEncoder.encode(licenseCode, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // All fields go as query parameters of one GET request, after the session.
        String api = AppConstants.companyAuthStepOneUrl + sessionId;
        api += "&mer_name=" + shopName;
        api += "&address=" + address;
        api += "&license_code=" + licenseCode;
        api += "&license_photo=" + licensePhotoUrl;
        api += "&company_photo=" + companyPhotoUrl;
        api += "&bk_license_photo=" + permitPhotoUrl;
        api += "&account_type=" + accountType;

        HttpRequest.get(this, api, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleSubmitResult((String) t);
            }

            protected void handleSubmitResult(String t){
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String em = jsonObject.getString("em");
                    int ec = jsonObject.getInt("ec");

                    // On success the confirm screen receives the bean and account type, and its
                    // result comes back under REQUEST_CONFIRM; em is toasted whenever the response
                    // parses.
                    if (ec == 200){
                        //下一步，到确认资料页面
                        Intent intent = new Intent(OpenCompanyActivity.this, OpenCompanyConfirmActivity.class);
                        intent.putExtra("company", companyBean);
                        intent.putExtra("account_type", accountType);
                        startActivityForResult(intent, REQUEST_CONFIRM);
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Shown for any failed request, in addition to the base handler.
                ToastUtils.showToast(OpenCompanyActivity.this, "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabled while the request runs so a second tap cannot resend; onFinish enables
                // it again and closes the dialog.
                nextButton.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...", OpenCompanyActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                nextButton.setClickable(true);
                CommonUtils.dismissProgressDialog();
            }
        });
    }
}

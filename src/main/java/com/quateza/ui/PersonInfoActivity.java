/*
 * Shows the signed-in user's profile as a list of rows fetched from the server and turns taps on
 * those rows into navigation. onCreate reads the session from preferences and the cached
 * PersonBean from the local database, then loadPersonInfo fills viewInfoList, which the adapter
 * reads directly, so the list is cleared and refilled in place rather than replaced. Row taps
 * branch on each row's skip value and url key to native screens or a web view. Changing the avatar
 * chains three results: the picked image opens the crop screen, the cropped file is uploaded, and
 * a successful upload updates the database, reloads the list and posts an EventBus event.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.quateza.adapter.PersonalInfoAdapter;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.bean.PersonBean;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseWhiteActivity {
    private ListView listView;
    private ImageView backView;
    private TextView titleView;
    /**
     * Empty until onCreate reads it from preferences; appended to every request URL in this class.
     */
    private String session = "";
    /**
     * The same instance is handed to the adapter, so handleResponse clears and refills it instead
     * of reassigning it; a new list object would leave the adapter showing the old rows.
     */
    private List<PersonalViewinfo> viewInfoList = new ArrayList<>();
    private PersonDBManager dbManager = null;
    /**
     * Loaded once in onCreate; the upload success path mutates this object and writes it back
     * through dbManager.
     */
    private PersonBean personBean = null;
    /**
     * Request codes let onActivityResult tell the card change, image pick and crop results apart.
     */
    private static final int REQUEST_CHANGE_CARD = 123;

    private final int REQUEST_PICK_IMAGE = 909;
    private final int REQUEST_CROP_IMAGE = 908;

    private PersonalInfoAdapter adapter;
    private ProgressLinearLayout progressLayout;
    /**
     * Read once from the launching intent; decides which screen the marginPage row opens.
     */
    private String isPayMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        session = PrefUtils.getString(PersonInfoActivity.this, "session");
        dbManager = CommonUtils.getPersonDBManager(getApplicationContext());
        personBean = dbManager.getPerson();

        isPayMoney = getIntent().getStringExtra("is_pay_money");

        // Views must be bound first, because the load callback's onStart uses progressLayout and
        // its success path uses listView.
        initViews();
        loadPersonInfo();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_view);
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(getIntent().getStringExtra("title"));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by viewInfoList, so the tapped position indexes it
                // directly.
                PersonalViewinfo viewinfo = viewInfoList.get(position);
                // Skip 2 rows name an in-app screen by their url key, skip 3 rows carry a web
                // address, and any other skip value does nothing.
                if (viewinfo.getSkip() == 2) {
                    switch (viewinfo.getUrl()) {
                        case "realAuth":
                            // Reads the person again from the database rather than the field
                            // cached in onCreate, so status changes stored since then are seen.
                            PersonBean personBean = dbManager.getPerson();
                            int auth = personBean.getU_auth_status();
                            // Status 1 or 4 opens the form for a result with request code 100; 2
                            // and 3 open the status page; any other status does nothing.
                            if (auth == 1 || auth == 4) {
                                Intent intent = new Intent(PersonInfoActivity.this, RealNameActivity_A.class);
                                intent.putExtra("auth", auth);
                                startActivityForResult(intent, 100);
                            } else if (auth == 2) {
                                Intent intent = new Intent(PersonInfoActivity.this, RealStatusActivity.class);
                                intent.putExtra("auth", auth);
                                startActivity(intent);
                            } else if (auth == 3) {
                                Intent intent = new Intent(PersonInfoActivity.this, RealStatusActivity.class);
                                intent.putExtra("auth", auth);
                                startActivity(intent);
                            }
                            break;
                        case "changeCard":
                            Intent cardIntent = new Intent(getApplicationContext(), ChangeCardActivity.class);
                            startActivityForResult(cardIntent, REQUEST_CHANGE_CARD);
                            break;
                        case "marginPage":
                            Intent intent = null;
                            //根据 is_pay_money 选择跳转页面
                            switch (isPayMoney) {
                                case "5":
                                case "1":
                                    intent = new Intent(PersonInfoActivity.this, ToVipActivcity.class);
                                    break;

                                case "2":
                                case "3":
                                case "4":
                                    intent = new Intent(PersonInfoActivity.this, DepositActivity.class);
                                    break;
                            }

                            // Any value other than 1 to 5 leaves intent null, so the tap is
                            // ignored.
                            if (intent != null){
                                startActivity(intent);
                            }
                            break;
                        case "changeAvatar":
                            Intent pickImage = new Intent(PersonInfoActivity.this, PickOrTakeImageActivity.class);
                            // Limits the picker to one image, matching onActivityResult, which
                            // reads only the first returned path.
                            pickImage.putExtra("extra_nums", 1);
                            pickImage.putExtra("title", "选择图片");
                            startActivityForResult(pickImage, REQUEST_PICK_IMAGE);
                            break;
                        default:
                            break;
                    }
                } else if (viewinfo.getSkip() == 3) {
                    // An empty url means the row has no page to open.
                    if (!viewinfo.getUrl().equals("")) {
                        Intent intent = new Intent(PersonInfoActivity.this, WebviewServiceActivity.class);
                        intent.putExtra("title", viewinfo.getName());
                        intent.putExtra("url", viewinfo.getUrl());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHANGE_CARD:
                // Only a confirmed card change reloads the list; a cancelled one leaves the rows
                // as they are.
                if (resultCode == RESULT_OK) {
                    loadPersonInfo();
                }
                break;
            case REQUEST_PICK_IMAGE: {
                // Null data means the picker closed without a choice, so the crop step is skipped.
                if (data == null) {
                    return;
                }

                ArrayList<String> resultList = data.getStringArrayListExtra("data");
                Intent cropIntent = new Intent(this, CropImageActivity.class);
                // The first picked path goes to the crop screen, whose own result comes back under
                // REQUEST_CROP_IMAGE.
                cropIntent.putExtra("PATH", resultList.get(0));
                startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
                break;
            }
            case REQUEST_CROP_IMAGE: {
                if (data == null) {
                    return;
                }
                // The cropped file path is uploaded with type 1.
                String path = data.getStringExtra("PATH");
                uploadAvatar(path, 1);
                break;
            }
        }
    }

    public void loadPersonInfo() {
        // The request URL is the base constant followed directly by the session token.
        HttpRequest.get(this, AppConstants.userBasicInfoUrl + session, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                // The callback has no type parameter, so the body arrives as Object and is cast to
                // the raw JSON string.
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("ec");
                    // For any ec other than 200 the previous rows stay in the list, yet the
                    // adapter is still created or refreshed below.
                    if (status == 200) {
                        JSONArray array = object.getJSONArray("data");
                        viewInfoList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into its own PersonalViewinfo.
                            PersonalViewinfo viewinfo = new Gson().fromJson(array.get(i).toString(), PersonalViewinfo.class);
                            viewInfoList.add(viewinfo);
                        }
                    }
                    // The first load attaches a new adapter; later loads, after a card change or
                    // avatar upload, only notify it because it already holds viewInfoList.
                    if (adapter == null) {
                        adapter = new PersonalInfoAdapter(viewInfoList, PersonInfoActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the adapter is not created or refreshed in
                    // that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request starts and hidden in onFinish.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });
    }


    private void uploadAvatar(String path, int type) {
        RequestParams params = new RequestParams();
        // Multipart body: the image file under "image" and the numeric type under "type".
        params.addFormDataPart("image", new File(path));
        params.addFormDataPart("type", type);
        String url = AppConstants.imgUploadUrl + session;
        // The timestamp is appended before signing, so the string passed to signParams includes
        // it; sign_str is appended last and is not part of its own input.
        url = url + "&time_stamp=" + System.currentTimeMillis();
        String sign_str = Md5Utils.signParams(url);
        url = url+"&sign_str="+sign_str;
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            public void onSuccess(Object t) {
                handleUploadResponse((String) t);
            }

            public void handleUploadResponse(String response) {
                super.onSuccess(response);
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("ec");
                    String em = object.getString("em");
                    // The server message is shown whatever ec is.
                    ToastUtils.showToast(PersonInfoActivity.this, em);
                    if (status == 200) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String avatarUrl = jsonObject.getString("url");
                        // An empty url leaves the stored person, the list and other listeners
                        // untouched.
                        if (!avatarUrl.equals("")) {
                            // The database is updated before the reload and the "changeImg" event,
                            // so anything reacting to them reads the new avatar.
                            personBean.setU_avatar(avatarUrl);
                            dbManager.updatePerson(personBean);
                            loadPersonInfo();
                            EventBus.getDefault().post("changeImg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Network or server failures only show a toast; no state changes.
                ToastUtils.showToast(PersonInfoActivity.this, "上传失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                // A blocking dialog covers the whole upload and is dismissed in onFinish.
                CommonUtils.showProgressDialog("请稍候...", PersonInfoActivity.this);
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
}

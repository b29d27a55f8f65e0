/*
 * Shows a customer-contact screen whose rows and online-service link all come from one GET request
 * sent when the screen is created. The request URL is AppConstants.onlineServiceUrl plus the
 * stored session. The response fills the agent and kefu lists and sets onlineServiceUrl. Tapping a
 * row either opens the dialer or loads a chat link into a hidden WebView, and that WebView hands
 * non-web schemes to the system. The back arrow closes the screen. The online-service text and the
 * call button both open WebviewKefuActivity, but only after the response has stored a non-empty
 * URL; until then those taps do nothing.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.NameContentAdapter;
import com.quateza.bean.NameContent;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KefuActivity extends BaseWhiteActivity implements View.OnClickListener{
    private ProgressLinearLayout progressLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView onlineServiceView;
    private MyListview agentListView;
    private MyListview kefuListView;
    private Button callButton;
    private String session;
    private List<NameContent> agentContents = new ArrayList<>();
    private List<NameContent> kefuContents = new ArrayList<>();
    private NameContentAdapter agentAdapter;
    private NameContentAdapter kefuAdapter;
    /**
     * Stays empty until handleResponse stores the server's "onlineService" value, and onClick
     * ignores both service taps while it is empty.
     */
    private String onlineServiceUrl = "";
    private WebView webView;
    private PersonDBManager dbManager = null;
    /**
     * The session must be read before loadKefuData because it is appended to the request URL, and
     * initViews must run first so the response can attach adapters to the list views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        dbManager = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(this, "session");
        initViews();
        loadKefuData();
    }
    private void initViews(){
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        onlineServiceView = (TextView) findViewById(R.id.tv_onLineService);
        agentListView = (MyListview) findViewById(R.id.lv_sgent);
        kefuListView = (MyListview) findViewById(R.id.lv_kefu);
        callButton = (Button) findViewById(R.id.btn_callKefu);

        backButton.setOnClickListener(this);
        onlineServiceView.setOnClickListener(this);
        callButton.setOnClickListener(this);

        titleView.setText(getIntent().getStringExtra("title"));
        // The WebView stays GONE and only loads chat links. Its client loads http(s) URLs in place
        // and starts an ACTION_VIEW intent for any other scheme, so a page that redirects to an
        // app scheme opens the matching installed app. Returning true stops the WebView from
        // handling the URL itself.
        webView = (WebView) findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("http") || url.startsWith("https")){
                    view.loadUrl(url);
                    view.setVisibility(View.GONE);

                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });
        agentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the agent list only rows with id 2 react, and they dial the row's getShow()
                // value. Rows with any other id ignore the tap.
                NameContent nameContent = agentContents.get(position);
                if(nameContent.getId() == 2){
                    Intent intent = new Intent();
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                    // placed without the user confirming.
                    intent.setAction("android.intent.action.DIAL");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:"+nameContent.getShow()));
                    startActivity(intent);
                }
            }
        });
        kefuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NameContent nameContent = kefuContents.get(position);
                // Kefu rows with id 1 dial getContent(). Rows with id 2 use getContent() as the
                // uin of a chat link, which the hidden WebView loads. Any other id falls through
                // and nothing happens.
                switch (nameContent.getId()){
                    case 1:
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.DIAL");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:"+nameContent.getContent()));
                        startActivity(intent);
                        break;
                    case 2:
                        // An empty contact value and a missing client each get their own toast,
                        // and in both cases the WebView loads nothing.
                        if(!nameContent.getContent().equals("")){
                            if (isQqInstalled(getApplicationContext())) {
                                String url = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin="+nameContent.getContent();
                                webView.loadUrl(url);
                            }else{
                                ToastUtils.showToast(getApplicationContext(),"未安装QQ客户端");
                            }
                        }else{
                            ToastUtils.showToast(getApplicationContext(),"暂时没有qq号");
                        }
                }
            }
        });
    }
    /**
     * Walks every installed package and returns true at the first match with either of the two
     * package names, compared without case. A null package list counts as not installed.
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite")
                        || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true; }
            }
        }
        return false;
    }
    /**
     * The online-service text and the call button share one case, so both open the same web chat.
     * The user's real name and account come from the local person record.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_onLineService:
            case R.id.btn_callKefu:
                if(!onlineServiceUrl.equals("")){
                    String userName = dbManager.getPerson().getU_real_name();
                    String account = dbManager.getPerson().getU_account();
                    Intent intent = new Intent(getApplicationContext(), WebviewKefuActivity.class);
                    intent.putExtra("title","在线客服");
                    intent.putExtra("url",onlineServiceUrl);
                    intent.putExtra("name",userName);
                    intent.putExtra("account",account);
                    startActivity(intent);
                }
                break;
        }
    }
    public void loadKefuData(){
        HttpRequest.get(this, AppConstants.onlineServiceUrl + session, new BaseHttpRequestCallback(){
            // The callback hands the raw body to handleResponse, which is a local method of this
            // anonymous callback and not a library override.
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String)o);
            }
            // "ec" and "em" are both read before the code is checked, so a body without "em"
            // throws and nothing is shown. On ec 200 each "agent" and "kefu" element is turned
            // into a NameContent with Gson. The rows are appended without clearing the lists, so a
            // second call would add to the rows already present. Any other ec shows "em" as a
            // toast.
            protected void handleResponse(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    int code = o.getInt("ec");
                    String message = o.getString("em");
                    if(code == 200){
                        JSONObject oData = o.getJSONObject("data");
                        onlineServiceUrl = oData.getString("onlineService");
                        JSONArray array_agent = oData.getJSONArray("agent");
                        JSONArray array_kefu = oData.getJSONArray("kefu");
                        for (int i = 0; i < array_agent.length(); i++) {
                            NameContent nameContent = new Gson().fromJson(array_agent.get(i).toString(),NameContent.class);
                            agentContents.add(nameContent);
                        }
                        for (int i = 0; i < array_kefu.length(); i++) {
                            NameContent nameContent = new Gson().fromJson(array_kefu.get(i).toString(),NameContent.class);
                            kefuContents.add(nameContent);
                        }

                        // The first response creates each adapter over the shared list and
                        // attaches it; a later response only notifies it. Mode 1 is passed for
                        // agents and mode 2 for kefu.
                        if(agentAdapter == null){
                            agentAdapter = new NameContentAdapter(agentContents,getApplicationContext(),1);
                            agentListView.setAdapter(agentAdapter);
                        }else{
                            agentAdapter.notifyDataSetChanged();
                        }
                        if(kefuAdapter == null){
                            kefuAdapter = new NameContentAdapter(kefuContents,getApplicationContext(),2);
                            kefuListView.setAdapter(kefuAdapter);
                        }else{
                            kefuAdapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtils.showToast(getApplicationContext(),message);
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
}

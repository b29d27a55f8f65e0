package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.StubWXApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Ui1Api;

/** Confirming and paying the credit evaluation order, then its result page. */
@RunWith(RobolectricTestRunner.class)
public class CreditQueryPayTest extends Ui2TestBase {

    @Test
    public void paidQueryOrderShowsTheReport() throws Exception {
        SearchConfrimActivity confirm = confirmPage("13800015001");
        tapItem((ListView) confirm.findViewById(R.id.lv_zhifu), 2); // online bank pay (web page)
        click(confirm, R.id.tv_zhifu);
        driver.settle();
        WebviewZhifuActivity page = (WebviewZhifuActivity) next();
        Ui1Api.markPaid(backend.state, Uri.parse(page.getIntent().getStringExtra("url")).getQueryParameter("order")); // paid (test code)
        WebView web = page.findViewById(R.id.wv_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getIntent().getStringExtra("direct_url"));
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, shadowOf(page).getResultCode(), null);

        Intent resultIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(SearchConfrimActivity.SearchResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        Activity result = open(SearchConfrimActivity.SearchResultActivity.class, resultIntent);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals("支付金额：9.90", ((TextView) result.findViewById(R.id.tv_money)).getText().toString());
        driver.run(5500); // the report page after the countdown
        WebView report = result.findViewById(R.id.wv_webview);
        assertTrue(visible(report));
        assertTrue(shadowOf(report).getLastLoadedUrl().contains("evaluation-result"));
    }

    @Test
    public void weChatPayHandsTheOrderToWeChat() throws Exception {
        SearchConfrimActivity confirm = confirmPage("13800015002");
        tapItem((ListView) confirm.findViewById(R.id.lv_zhifu), 1); // WeChat pay
        int sent = StubWXApi.SENT.size();
        click(confirm, R.id.tv_zhifu);
        driver.settle();
        assertEquals(sent + 1, StubWXApi.SENT.size());
        assertTrue(((PayReq) StubWXApi.SENT.get(sent)).prepayId.startsWith("wxP"));
    }

    /** The confirm page of an evaluation order, as the evaluation form submits it with the SMS code. */
    private SearchConfrimActivity confirmPage(String phone) throws Exception {
        signIn(phone, "pass1234");
        String s = PrefUtils.getString(app, "session");
        String no = new JSONObject(get("/api.php?map=evaluationSendCode&phone=" + phone + "&bankCard=62170012345678907"
                + "&idNumber=11010519491231002X&name=zhang&plum_session_api=" + s)).getString("data");
        String data = new JSONObject(get("/api.php?map=evaluationSubmit&orderNo=" + no + "&code="
                + backend.state.lastSms(phone, "evaluation") + "&plum_session_api=" + s)).getJSONObject("data").toString();
        return open(SearchConfrimActivity.class, new Intent().putExtra("data", data).putExtra("moneyName", "测评费用"));
    }
}

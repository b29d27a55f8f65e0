package backend;

import android.os.Looper;

import com.quateza.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Accounts through the app's URLs: SMS code, register, session, wrong code, wrong password, logout. */
@RunWith(RobolectricTestRunner.class)
public class InfraApiTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static JSONObject get(String url) throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        HttpRequest.get(null, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                body.set((String) o);
            }
        });
        for (int i = 0; i < 500 && body.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new JSONObject(body.get());
    }

    @Test
    public void registerSignInAndOut() throws Exception {
        String phone = "13900000002";
        JSONObject sent = get(AppConstants.sendCodeUrl + "&phone=" + phone + "&token=T&type=1").getJSONObject("data");
        String sig = "&timestamp=" + sent.getString("timestamp") + "&signature=" + sent.getString("signature");
        String code = backend.state.lastSms(phone, "register");
        String wrong = code.equals("000000") ? "111111" : "000000";
        JSONObject bad = get(AppConstants.registerUrl + "&phone=" + phone + "&code=" + wrong + "&password=secret1" + sig);
        assertEquals(400, bad.getInt("ec"));
        JSONObject reg = get(AppConstants.registerUrl + "&phone=" + phone + "&code=" + code + "&password=secret1" + sig);
        assertEquals(200, reg.getInt("ec"));
        String session = reg.getJSONObject("data").getString("plum_session_api");

        JSONObject info = get(AppConstants.personalInfoUrl + session);
        assertEquals(phone, info.getJSONObject("data").getString("u_account"));
        assertEquals(400, get(AppConstants.loginUrl + "&phone=" + phone + "&password=nope123").getInt("ec"));
        assertEquals(200, get(AppConstants.loginUrl + "&phone=" + phone + "&password=secret1").getInt("ec"));

        assertEquals(200, get(AppConstants.userLoginOutUrl + session).getInt("ec"));
        assertEquals(305, get(AppConstants.personalInfoUrl + session).getInt("ec"));
    }
}

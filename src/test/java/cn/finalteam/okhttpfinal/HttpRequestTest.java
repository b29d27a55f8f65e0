package cn.finalteam.okhttpfinal;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Reply;
import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The stub.server redirect and the delivery of replies on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        backend.path("/echo/", r -> Reply.ok(Reply.map("host", r.headers.getFirst("X-Forwarded-Host"),
                "path", r.path, "q", r.query("q"))));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String await(AtomicReference<String> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void redirectsToStubServerKeepingPathAndQueryOnMainThread() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        HttpRequest.get(null, "https://api.example.test:8443/echo/a.php?q=1%202", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                thread.set(Thread.currentThread());
                body.set((String) o);
            }
        });
        String s = await(body);
        assertEquals("{\"ec\":200,\"em\":\"成功\",\"data\":{\"host\":\"api.example.test:8443\","
                + "\"path\":\"/echo/a.php\",\"q\":\"1 2\"}}", s);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        HttpCycleContext screen = () -> "screen-1";
        HttpRequest.get(screen, backend.url() + "/echo/x", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                result.set("success");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                result.set("failure");
            }
        });
        HttpTaskHandler.getInstance().removeTask("screen-1");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
    }
}

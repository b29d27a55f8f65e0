package backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test class against the stand-in backend, started before the app's process (so that MyApplication.onCreate's calls reach it too) and shared by the class's tests. */
public abstract class BackendTest {
    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StubBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** For each call of map made while run runs: whether its URL query carried the parameter. */
    protected static List<Boolean> inQuery(String map, String name, Runnable run) {
        Map<String, StubBackend.Handler> maps = ReflectionHelpers.getField(backend, "maps");
        StubBackend.Handler handler = maps.get(map);
        List<Boolean> seen = new CopyOnWriteArrayList<>();
        backend.map(map, r -> {
            seen.add(r.query(name) != null);
            return handler.handle(r);
        });
        try {
            run.run();
        } finally {
            backend.map(map, handler);
        }
        return seen;
    }
}

package backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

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
}

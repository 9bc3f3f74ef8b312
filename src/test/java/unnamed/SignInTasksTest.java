package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTasksTest {
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void noAccounts() {
        StandInServer.reset();
    }

    private Message runTask(Thread task) {
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void loginWithAddedAccountGivesToken() {
        StandInServer.addAccount("pilot@example.org", "secret1");
        Message m = runTask(new LoginTokenTask(RuntimeEnvironment.getApplication(), handler,
                "https://www.service.example/premium/ws.php?email=pilot%40example.org&password=secret1"));
        assertEquals(1, m.arg2);
        assertEquals(10, m.arg1);
        assertTrue(((String) m.obj).length() > 0);
    }

    @Test
    public void forgotPasswordReportsUnknownEmail() {
        Message m = runTask(new ForgotPasswordTask(RuntimeEnvironment.getApplication(), handler, "nobody%40example.org"));
        assertEquals(1, m.arg2);
        assertEquals(41, m.arg1);
    }
}

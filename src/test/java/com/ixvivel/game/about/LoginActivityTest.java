package com.ixvivel.game.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A5: log in by password (no code row) or, after switching, by SMS code; the session becomes the account's. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;
    private volatile boolean smsSent;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(GameSettings.BASE_URL_PROPERTY);
        AccountManager.getInstance().sessionId = "";
    }

    @Test
    public void logsInByPasswordThenBySmsCode() throws Exception {
        // Job A5: the sign-in server accepts a password alone, or the code it sent alone.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String reply = "";
            if (path.endsWith("session.php")) {
                reply = "sess42";
            } else if (path.endsWith("send_sms.php")) {
                smsSent = query.contains("role=login&mobile=13800000000");
                reply = "ok";
            } else if (path.endsWith("login_account.php")) {
                boolean byPassword = query.contains("&password=secret12&mobileCode=") && query.endsWith("mobileCode=");
                boolean byCode = smsSent && query.contains("&password=&mobileCode=123456");
                reply = byPassword || byCode ? "ok" : "account error";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(GameSettings.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        // Password mode at start: the code row is hidden and no code is sent.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> "sess42".equals(activity.sessionId));
        assertFalse(activity.findViewById(R.id.ll_mobile_code).isShown());
        ((EditText) activity.findViewById(R.id.mobile)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.password)).setText("secret12");
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> "sess42".equals(AccountManager.getInstance().sessionId));
        assertEquals("sess42", AccountManager.getInstance().sessionId);
        assertTrue(activity.isFinishing());

        // SMS mode: get a code, type it, log in without a password.
        AccountManager.getInstance().sessionId = "";
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> "sess42".equals(second.sessionId));
        second.findViewById(R.id.by_mobile_code).performClick();
        assertFalse(second.findViewById(R.id.password).isShown());
        ((EditText) second.findViewById(R.id.mobile)).setText("13800000000");
        second.findViewById(R.id.get_mobile_code).performClick();
        waitFor(() -> smsSent && second.requestState == LoginActivity.IDLE_STATE);
        ((EditText) second.findViewById(R.id.mobile_code)).setText("123456");
        second.findViewById(R.id.login).performClick();
        waitFor(() -> "sess42".equals(AccountManager.getInstance().sessionId));
        assertEquals("sess42", AccountManager.getInstance().sessionId);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

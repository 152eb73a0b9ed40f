package com.ixvivel.game.about;

import static org.junit.Assert.assertEquals;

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

/** A5: log in by password; the session the server handed out becomes the account's session. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(GameSettings.BASE_URL_PROPERTY);
        AccountManager.getInstance().sessionId = "";
    }

    @Test
    public void passwordLoginSavesTheSession() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String reply = path.endsWith("session.php") ? "sess42" : path.endsWith("login_account.php") ? "ok" : "";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(GameSettings.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> "sess42".equals(activity.sessionId));
        activity.findViewById(R.id.by_password).performClick();
        ((EditText) activity.findViewById(R.id.mobile)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.mobile_code)).setText("123456");
        ((EditText) activity.findViewById(R.id.password)).setText("secret12");
        activity.findViewById(R.id.login).performClick();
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

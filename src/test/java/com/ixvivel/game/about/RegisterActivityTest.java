package com.ixvivel.game.about;

import static org.junit.Assert.assertEquals;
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

/** A6: registering sends the form with the session cookie; an "ok" reply keeps that session. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private HttpServer server;
    private volatile String registerQuery;
    private volatile String registerCookie;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(GameSettings.BASE_URL_PROPERTY);
        AccountManager.getInstance().sessionId = "";
    }

    @Test
    public void registrationSavesTheSession() throws Exception {
        // Job A6: plain registration with an SMS code saves the session.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String reply = "";
            if (path.endsWith("session.php")) {
                reply = "reg77";
            } else if (path.endsWith("reg_account.php")) {
                registerQuery = exchange.getRequestURI().getQuery();
                registerCookie = exchange.getRequestHeaders().getFirst("Cookie");
                reply = "ok";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(GameSettings.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> "reg77".equals(activity.sessionId));
        ((EditText) activity.findViewById(R.id.mobile)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.mobile_code)).setText("123456");
        ((EditText) activity.findViewById(R.id.password)).setText("secret12");
        ((EditText) activity.findViewById(R.id.password_again)).setText("secret12");
        activity.findViewById(R.id.register).performClick();
        waitFor(() -> "reg77".equals(AccountManager.getInstance().sessionId));

        assertEquals("reg77", AccountManager.getInstance().sessionId);
        assertEquals("PHPSESSID=reg77", registerCookie);
        assertTrue(registerQuery, registerQuery.contains("mobile=13800000001") && registerQuery.contains("mobileCode=123456")
                && registerQuery.contains("reset=0"));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

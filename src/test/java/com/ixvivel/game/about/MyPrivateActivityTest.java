package com.ixvivel.game.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A9: deleting a remote private config asks the server and drops the row once it answers "ok". */
@RunWith(RobolectricTestRunner.class)
public class MyPrivateActivityTest {
    private HttpServer server;
    private volatile String deleteQuery;
    private volatile String deleteCookie;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(GameSettings.BASE_URL_PROPERTY);
        AccountManager.getInstance().sessionId = "";
        AccountManager.getInstance().configItems.clear();
    }

    @Test
    public void remoteDeleteRemovesTheRow() throws Exception {
        // Job A9: deleting a remote private config removes it on the server and from the list.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String reply = "";
            if (exchange.getRequestURI().getPath().endsWith("delete_config.php")) {
                deleteQuery = exchange.getRequestURI().getQuery();
                deleteCookie = exchange.getRequestHeaders().getFirst("Cookie");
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
        AccountManager manager = AccountManager.getInstance();
        manager.sessionId = "sess9";
        manager.configItems.add(new AccountManager.ConfigItem("com.example.game", "Game", "", "c", "cfg1", "",
                "me", "", 1, "k1", 1000L, 0, 0, 0, "", false));

        MyPrivateActivity activity = Robolectric.buildActivity(MyPrivateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.remote_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.remoteAdapter.getItemCount() == 0);

        assertEquals(0, activity.remoteAdapter.getItemCount());
        assertTrue(manager.configItems.isEmpty());
        assertEquals("PHPSESSID=sess9", deleteCookie);
        assertTrue(deleteQuery, deleteQuery.contains("key=k1") && deleteQuery.contains("type=c"));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

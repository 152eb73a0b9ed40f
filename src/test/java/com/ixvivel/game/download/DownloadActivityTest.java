package com.ixvivel.game.download;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DbManager;
import app.download.DownloadManager;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.games.GameDetailActivity;
import com.ixvivel.game.util.AppStorage;
import com.miracletek.game.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** A12 (from the account tab's downloads): a link that is none is refused; a download paused half way keeps its bytes, and resuming fetches the rest and installs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends WebStandIn.UpFromStart {
    private static final String PKG = "com.example.game";
    private final byte[] apk = new byte[64 * 1024];
    private final CountDownLatch released = new CountDownLatch(1);
    private HttpServer server;

    @After
    public void stop() {
        released.countDown();
        server.stop(0);
    }

    private static void addRow(DbManager db, String name, String pkg, String url) {
        ContentValues row = new ContentValues();
        row.put("fileName", name);
        row.put("pkName", pkg);
        row.put("apkUrl", url);
        row.put("length", 0L);
        row.put("finished", 0L);
        db.openWritable().insert("download", null, row);
        db.release();
    }

    @Test
    public void pauseThenResumeCompletesTheApk() throws Exception {
        // Job A12: pause keeps the bytes, resume fetches the rest into the package's APK file and installs.
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range == null) {
                    exchange.sendResponseHeaders(200, apk.length);
                    out.write(apk);
                    return;
                }
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                exchange.sendResponseHeaders(206, apk.length - from);
                if (from == 0) {
                    // The first run gets 16 KB, then waits until the test has paused it.
                    out.write(apk, 0, 16 * 1024);
                    out.flush();
                    released.await();
                    from = 16 * 1024;
                }
                out.write(apk, from, apk.length - from);
            } catch (Exception ignored) {
                // the app closes the length request without reading the body
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";

        ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        File apkFile = AppStorage.getInstance().getApkFile(PKG);
        apkFile.delete();
        apkFile.createNewFile();
        // No path from the app's start makes a first row: DownloadManager.register runs only from this
        // list's resume and GameDetailActivity.startDownload, and only this list opens the game detail
        // (a85dfe5: no other caller of GameDetailActivity, no game list in games/). Rows by hand.
        DbManager db = DbManager.getInstance();
        addRow(db, "Game", PKG, url);
        addRow(db, "Broken", "com.example.broken", "not a link");
        AppStorage.getInstance().getApkFile("com.example.broken").createNewFile();

        DownloadActivity activity = WebStandIn.tap(WebStandIn.openAccountTab(), R.id.start_download_manager,
                DownloadActivity.class);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // An entry whose address is no web link only gets a toast.
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(list, 1).findViewById(R.id.download));
        assertEquals("下载地址异常", ShadowToast.getTextOfLatestToast());
        TextView button = com.ixvivel.game.device.DeviceScreensSetup.row(list, 0).findViewById(R.id.download);
        assertEquals(activity.getString(R.string.resume), button.getText().toString());

        OverlaySetup.tap(button);
        assertEquals(activity.getString(R.string.pause), button.getText().toString());
        WebStandIn.waitFor(() -> DownloadManager.getInstance().tasks.get(url).finished >= 16 * 1024);
        OverlaySetup.tap(button);
        released.countDown();
        DownloadManager.getInstance().threads.get(url).join(60000);
        long paused = db.find(url).finished;
        assertTrue("paused at " + paused, paused >= 16 * 1024 && paused < apk.length);

        OverlaySetup.tap(button);
        Thread thread = DownloadManager.getInstance().threads.get(url);
        if (thread != null) { // else the rest came within the tap's layout pass, whose finished row forgot the thread
            thread.join(60000);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        Intent install = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Job A12: the entry opens its game detail, which finds the finished APK under the same key.
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(list, 0));
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
        assertEquals("Game", ((TextView) game.findViewById(R.id.title)).getText().toString());
        assertEquals(game.getString(R.string.install), game.downloadButton.getText().toString());
    }
}

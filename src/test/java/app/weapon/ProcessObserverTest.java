package app.weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixvivel.input.server.ApiServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** D7: the app's process coming to the foreground gets the server's binder pushed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessObserverTest {
    @Test
    public void foregroundAppGetsTheBinderOncePerProcess() throws Exception {
        // Job D7: the app coming to the foreground gets the server's binder once per process.
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = app;
        BinderSender sender = new BinderSender(server);
        ProcessObserver observer = new ProcessObserver(sender, server, 10123);

        observer.onForegroundActivitiesChanged(400, 10099, true);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        for (int i = 0; i < 50 && sender.sentCount == 0; i++) {
            SystemClock.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(1, sender.sentCount);
        assertTrue(server.shellBridge.changed);

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(BinderSender.ACTION_STARTED, intent.getAction());
        Bundle bundle = intent.getBundleExtra(BinderSender.EXTRA_BINDER);
        assertNotNull(bundle.getBinder(BinderSender.EXTRA_BINDER));
    }
}

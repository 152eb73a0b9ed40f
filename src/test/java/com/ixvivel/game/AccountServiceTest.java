package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** A7: the assist-time quota and the PC-game activation code stay in force; the licence stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private Process web;

    @After
    public void stop() {
        WebStandIn.stop(web);
    }

    @Test
    public void assistSessionEndsWhenQuotaIsUsedUp() {
        // Job A7: a session ends once the quota is used up.
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        AccountManager manager = AccountManager.getInstance();
        assertSame(service, manager.listener);
        startAssist(service);
        assertTrue(service.isActive());

        manager.totalAssist = 0;
        manager.usedAssist = 0;
        manager.periodicCheck(false);
        assertFalse(service.isActive());
    }

    @Test
    public void licenceStandInRefusesAssistTimeAndActivationCode() throws Exception {
        // Job A7: logged in at the stand-in, verify gives no assist time and a PC-game code is refused.
        web = WebStandIn.start();
        String sid = HttpHelper.fetchText(ApiUrls.buildSessionUrl(), null);
        String cookie = "Cookie: PHPSESSID=" + sid;
        assertEquals("ok", HttpHelper.fetchText(ApiUrls.url("/game/member/login_account.php")
                + ApiUrls.buildBaseParams(1) + "&mobile=13800000000&password=demo1234&mobileCode=", cookie));
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        AccountManager manager = AccountManager.getInstance();
        manager.setSessionId(sid);
        waitFor(() -> manager.usedAssist == 0);

        startAssist(service);
        manager.periodicCheck(false);
        assertFalse(service.isActive());
        assertEquals(service.getString(R.string.start_assist_time_used_up), ShadowToast.getTextOfLatestToast());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AccountManager.ActivateTask(activity, manager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                ApiUrls.url("/game/member/activate_pc_game.php") + ApiUrls.buildBaseParams(1) + "&code=ABCD", cookie);
        waitFor(() -> !manager.activating);
        assertEquals(activity.getString(R.string.pc_game_activate_failed_invalid_code), ShadowToast.getTextOfLatestToast());
        assertEquals(0, manager.getPcGameExpiry("ABCD"));
        assertTrue(manager.isLoggedIn());
    }

    private static void startAssist(AccountService service) {
        service.sendBroadcast(new Intent("com.ixvivel.input.api.action.ASSIST_START")
                .putExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

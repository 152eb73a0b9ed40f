package com.ixvivel.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ixvivel.game.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A7: the assist-time quota stays in force: a session ends once the quota is used up. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void assistSessionEndsWhenQuotaIsUsedUp() {
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        AccountManager manager = AccountManager.getInstance();
        assertSame(service, manager.listener);
        service.sendBroadcast(new Intent("com.ixvivel.input.api.action.ASSIST_START")
                .putExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isActive());

        manager.totalAssist = 0;
        manager.usedAssist = 0;
        manager.periodicCheck(false);
        assertFalse(service.isActive());
    }
}

package com.ixvivel.game;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.ui.ToastHelper;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

/**
 * Started by MainActivity. Runs AccountManager.periodicCheck every CHECK_INTERVAL_MS (it verifies
 * the session at most once a minute while a device is connected and reports the assist time), and
 * is AccountManager's AccountListener: an assist session lasts from the engine's
 * ASSIST_START to its ASSIST_END, and ends early when the quota is used up or the user logs out.
 */
public class AccountService extends Service implements AccountListener {
    public static final long CHECK_INTERVAL_MS = 10 * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean active = false;
    public long startTime = 0L;

    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            AccountManager.getInstance().periodicCheck(true);
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public final BroadcastReceiver assistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixvivel.input.api.action.ASSIST_START".equals(action)) {
                startTime = intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis());
                active = true;
            } else if ("com.ixvivel.input.api.action.ASSIST_END".equals(action)) {
                active = false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AccountManager.getInstance().listener = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.ASSIST_START");
        filter.addAction("com.ixvivel.input.api.action.ASSIST_END");
        // Sent by the input server, another process.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(assistReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(assistReceiver, filter);
        }
        handler.post(checkRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        unregisterReceiver(assistReceiver);
        AccountManager manager = AccountManager.getInstance();
        if (manager.listener == this) {
            manager.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * The quota is used up or nobody is logged in: the session ends and is no longer counted, and
     * each connected device's touches are released (resetTouch, as BlackList stops a device).
     */
    @Override
    public void onStart() {
        if (active) {
            active = false;
            ToastHelper.makeWarningToast(this, getString(R.string.start_assist_time_used_up), true).show();
            for (Device.DeviceEntry entry : Device.getInstance().filterEntries(2, false)) {
                DeviceInfo.getInstance().resetTouch(entry.id, "NONE");
            }
            sendBroadcast(new Intent(AccountManager.ACTION_STATUS_CHANGED));
        }
    }

    @Override
    public void onFinish() {
    }

    /** Logged out: a running session stops being counted. */
    @Override
    public void onError() {
        active = false;
    }
}

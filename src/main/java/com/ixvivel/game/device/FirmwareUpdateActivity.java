/*
 * Shows the available firmware revision for one device and drives its download and install
 * progress on a ProgressButton, plus the text of an optional dialog. The device id comes from the
 * launching intent, and the matching address is the key for every Dfu lookup: revisions, prepared,
 * download complete and current target. Progress reaches the screen by two routes, a broadcast
 * receiver for device-state and progress actions and a Dfu.UpgradeListener, and both call
 * updateProgressView. Both routes are registered in onCreate and removed in onDestroy.
 * onBackPressed hands off to an exit handler when the update is mandatory.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.view.ProgressButton;
import app.ui.ToastHelper;
import upgrade.UpgradeExitHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirmwareUpdateActivity extends BaseActivity
{
    public static final int zeroCode = 0;

    public int deviceId;
    public String deviceAddress;
    /**
     * Created on the first install click by DownloadButtonListener, then reused on later clicks;
     * dismissed in onUpgradeEnd.
     */
    public AlertDialog progressDialog = null;
    /**
     * Null until the progress dialog is first shown, so every branch of updateProgressView checks
     * it before writing.
     */
    public TextView progressText = null;
    public ProgressButton downloadButton;

    /**
     * Picks one of four states in priority order. Installing (the current target) shows
     * Dfu.progress. Prepared and downloaded shows 100 and Install. Prepared but still downloading
     * shows the byte ratio from the breakpoint info. Otherwise the button shows Download at 0 when
     * no breakpoint exists, or Resume with the saved ratio. The button and, when present, the
     * dialog text get the same number.
     */
    public final void updateProgressView()
    {
        Dfu dfu = Dfu.getInstance();
        if (dfu.isCurrentTarget(deviceAddress))
        {
            int progress = dfu.isCurrentTarget(deviceAddress) ? dfu.progress : 0;
            downloadButton.setProgress(progress);
            downloadButton.setText(getString(R.string.installing, (float) progress));
            if (progressText == null)
            {
                return;
            }
            progressText.setText(String.format(Locale.getDefault(), "%d", progress));
            return;
        }
        if (dfu.isPrepared(deviceAddress))
        {
            if (dfu.isDownloadComplete(deviceAddress))
            {
                downloadButton.setProgress(100);
                downloadButton.setText(R.string.install);
                if (progressText == null)
                {
                    return;
                }
                progressText.setText(String.format(Locale.getDefault(), "%d", 100));
                return;
            }
            // The revision, task and breakpoint lookups are chained through null checks, so any
            // missing link yields 0%.
            Dfu.RevisionInfo rev = dfu.revisions.get(deviceAddress);
            DownloadTask task = rev != null ? rev.getDownloadTask() : null;
            BreakpointInfo info = task != null ? StatusUtil.getCurrentInfo(task) : null;
            // For example, an offset of 2,500,000 bytes out of a total of 10,000,000 gives 25.0. A
            // total length of 0 or less gives 0 and avoids dividing by zero.
            float progress = (info == null || info.getTotalLength() <= 0) ? 0 : (100f * info.getTotalOffset()) / info.getTotalLength();
            // The button takes the truncated int, so 25.7 shows as 25, while the %.0f dialog text
            // rounds it to 26.
            downloadButton.setProgress((int) progress);
            downloadButton.setText(getString(R.string.downloading, progress));
            if (progressText == null)
            {
                return;
            }
            progressText.setText(String.format(Locale.getDefault(), "%.0f", progress));
            return;
        }
        // Not prepared: a saved breakpoint means a partial download exists, so the button offers
        // Resume instead of Download.
        Dfu.RevisionInfo rev = dfu.revisions.get(deviceAddress);
        DownloadTask task = rev != null ? rev.getDownloadTask() : null;
        BreakpointInfo info = task != null ? StatusUtil.getCurrentInfo(task) : null;
        if (info == null)
        {
            downloadButton.setProgress(0);
            downloadButton.setText(R.string.download);
            if (progressText == null)
            {
                return;
            }
            progressText.setText(String.format(Locale.getDefault(), "%d", 0));
            return;
        }
        // Same ratio as the prepared branch; for example, 4,000,000 of 8,000,000 bytes gives 50.0.
        float progress = (100f * info.getTotalOffset()) / info.getTotalLength();
        downloadButton.setProgress((int) progress);
        downloadButton.setText(R.string.resume);
        if (progressText == null)
        {
            return;
        }
        progressText.setText(String.format(Locale.getDefault(), "%.0f", progress));
    }

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null)
            {
                return;
            }

            switch (action)
            {
                case "com.ixvivel.game.util.device.action.DEV_STATE_CHANGED":
                {
                    // Closes the page when the device is no longer connected, unless it is the
                    // current upgrade target, so an install in progress keeps the page open.
                    if (!Device.getInstance().isStateConnected(deviceId) &&
                            !Dfu.getInstance().isCurrentTarget(deviceAddress))
                    {
                        finish();
                    }
                    break;
                }

                case "com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED":
                {
                    // Skips the redraw once the activity reports it is destroyed, so views of a
                    // finished page are not touched.
                    if (isDestroyed())
                    {
                        break;
                    }

                    updateProgressView();
                    break;
                }
            }
        }
    };

    /**
     * Apart from onUpgradeEnd's result flag, the callbacks ignore their arguments and redraw from
     * Dfu's own state. Addresses are not compared with deviceAddress, so an event for any device
     * triggers a redraw here.
     */
    public final Dfu.UpgradeListener dfuListener = new Dfu.UpgradeListener()
    {
        @Override
        public void onInfoReady(String targetAddress)
        {
        }

        @Override
        public void onDownloadResult(String targetAddress, boolean result)
        {
            updateProgressView();
        }

        @Override
        public void onProgressUpdate(String targetAddress, float progress)
        {
            updateProgressView();
        }

        @Override
        public void onUpgradeEnd(String address, boolean result)
        {
            updateProgressView();
            // On success, a toast names the device and the page finishes; on failure, the page
            // stays open. The dialog is dismissed in both cases.
            if (result)
            {
                ToastHelper.makeToast(
                        FirmwareUpdateActivity.this.activity,
                        getString(R.string.device_firmware_upgrade_success,
                                Device.getInstance().getDisplayName(deviceId)),
                        true).show();
                finish();
            }
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_version_update);

        setupHomeButton();
        setTitle(R.string.device_firmware_upgrade);

        setNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        Dfu dfu = Dfu.getInstance();
        // The contains check prevents a second registration of this instance's listener.
        if (!dfu.listeners.contains(dfuListener))
        {
            dfu.listeners.add(dfuListener);
        }
        Device device = Device.getInstance();

        // A missing extra gives id -1, which is passed to getEntryById unchanged.
        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        deviceAddress = device.getEntryById(deviceId).address;
        TextView currentVersionView = findViewById(R.id.current_version);
        currentVersionView.setText(device.getDeviceKey(deviceId));
        ((TextView) findViewById(R.id.new_version))
                .setText(getString(R.string.new_version, dfu.revisions.get(deviceAddress) != null ? dfu.revisions.get(deviceAddress).name : ""));
        long time = 0;
        Dfu.RevisionInfo revision = dfu.revisions.get(deviceAddress);
        if (revision != null) {
            // revision.time is multiplied by 1000 before it becomes a Date, so it is stored in
            // seconds; for example, 86400 is one day after the epoch.
            time = revision.time;
        }
        // Locale.US keeps the date digits in a fixed format. Without a revision, the date text is
        // empty.
        String text = revision != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(time * 1000)) : "";
        ((TextView) findViewById(R.id.published_time))
                .setText(text);
        ((TextView) findViewById(R.id.new_version_desc))
                .setText(Html.fromHtml(dfu.revisions.get(deviceAddress) != null ? dfu.revisions.get(deviceAddress).desc : ""));

        TextView mandatory = findViewById(R.id.mandatory);
        // isMandatory decides this label and also what onBackPressed does.
        if (dfu.isMandatory(deviceAddress))
        {
            mandatory.setVisibility(View.VISIBLE);
        }
        else
        {
            mandatory.setVisibility(View.GONE);
        }

        ((ImageView) findViewById(R.id.logo)).setImageBitmap(device.getEntryIcon(deviceId));

        downloadButton = findViewById(R.id.download);

        // The listener gets the same Dfu singleton and Device registry used here, so its state
        // checks match this page's.
        downloadButton.setOnClickListener(new DownloadButtonListener(this, dfu, device));

        // Draws the initial state before any broadcast or callback arrives.
        updateProgressView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
        filter.addAction("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED");
        registerReceiver(stateReceiver, filter);

        Intent intent = getIntent();
        // With update_now set, the click is posted to this thread's handler, so it runs after
        // onCreate has returned and the page is fully set up.
        if (intent != null && intent.getBooleanExtra("update_now", false))
        {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    downloadButton.performClick();
                }
            });
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The receiver and the listener are removed together, so neither one calls
        // updateProgressView on a finished page.
        unregisterReceiver(stateReceiver);
        Dfu.getInstance().listeners.remove(dfuListener);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Refreshes the button each time the page comes back to the foreground.
        updateProgressView();
    }

    @Override
    public final void onBackPressed()
    {
        // For a mandatory update, back does not close the page itself but calls
        // UpgradeExitHandler.exit() instead.
        if (Dfu.getInstance().isMandatory(deviceAddress))
        {
            UpgradeExitHandler.getInstance().exit();
        }
        else
        {
            super.onBackPressed();
        }
    }
}

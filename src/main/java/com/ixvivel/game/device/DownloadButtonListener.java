/*
 * Handles taps on the firmware page's download button, branching on whether the firmware for the
 * activity's device address has finished downloading. Once it has, the listener checks the entry's
 * channel, then the battery-report condition, then whether the address is among the phone's bonded
 * Bluetooth devices, and shows a reminder dialog for whichever check fails first. If every check
 * passes, it starts the upgrade through the Dfu singleton and shows a reused progress dialog.
 * Before the download completes, it reads the network type and either shows a toast, asks for
 * confirmation on mobile data, or starts the download directly. It reads and writes the activity's
 * public fields deviceId, deviceAddress, progressDialog and progressText directly.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

/**
 * Keeps the activity, the Dfu instance and the Device registry it was built with as public fields,
 * so ResumeConfirmListener can reach dfu and activity through this object.
 */
public final class DownloadButtonListener implements View.OnClickListener
{
    public final FirmwareUpdateActivity activity;
    public final Dfu dfu;
    public final Device device;

    public DownloadButtonListener(FirmwareUpdateActivity activity, Dfu dfu, Device device)
    {
        this.activity = activity;
        this.dfu = dfu;
        this.device = device;
    }

    @Override
    public void onClick(View v)
    {
        // Download state is keyed by the Bluetooth address, while the Device lookups below use the
        // numeric deviceId.
        if (dfu.isDownloadComplete(activity.deviceAddress))
        {
            // firmware can only be upgraded over a Bluetooth connection
            if (device.getEntryById(activity.deviceId).channel != 0)
            {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.remind)
                        .setMessage(activity.getString(R.string.upgrade_firmware_bluetooth_only))
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
            }
            else if (device.canReportBattery(activity.deviceId)
                    && device.getEntryFlag(activity.deviceId) < 3)
            {
                // Reached only when the channel is 0. The message is shown when canReportBattery
                // is true and the entry flag is below 3. For example, a flag of 2 stops here and a
                // flag of 3 continues to the bond check.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.remind)
                        .setMessage(activity.getString(R.string.upgrade_firmware_battery_low))
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
            }
            else
            {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                boolean found = false;
                // When Bluetooth is off, the bond scan is skipped and found stays false, so the
                // upgrade starts without the bond check.
                if (adapter.isEnabled())
                {
                    // Looks for a bonded device whose address matches the target. A match blocks
                    // the upgrade and shows a non-cancelable firmware_upgrade_remove_bond_tips
                    // message with that device's name. The break means only the first match is
                    // handled.
                    for (BluetoothDevice dev : adapter.getBondedDevices())
                    {
                        if (!dev.getAddress().equals(activity.deviceAddress))
                        {
                            continue;
                        }
                        found = true;
                        Dialog dialog = new AlertDialog.Builder(activity.activity)
                                .setTitle(R.string.device_firmware_upgrade)
                                .setMessage(activity.activity.getString(R.string.firmware_upgrade_remove_bond_tips, dev.getName()))
                                .setPositiveButton(android.R.string.ok, null)
                                .setCancelable(false)
                                .create();
                        dialog.show();
                        break;
                    }
                }

                if (!found)
                {
                    // Uses Dfu.getInstance() rather than the dfu field. FirmwareUpdateActivity
                    // builds this listener with that same singleton, so both refer to one object
                    // there.
                    Dfu.getInstance().startUpgrade(
                            activity.activity,
                            device.getDisplayName(activity.deviceId),
                            activity.deviceAddress);

                    // If, after startUpgrade, the target is neither prepared nor the current
                    // target, no dialog appears and only the button is refreshed.
                    if (!dfu.isPrepared(activity.deviceAddress) && !dfu.isCurrentTarget(activity.deviceAddress))
                    {
                        activity.updateProgressView();
                        return;
                    }

                    // The dialog object and its view are reused across clicks. progressText is
                    // looked up in the shown dialog so updates reach the visible view.
                    if (activity.progressDialog == null)
                    {
                        activity.progressDialog = new AlertDialog.Builder(activity.activity).create();
                        View view = LayoutInflater.from(activity.activity).inflate(R.layout.custom_upgrading_dialog_view, null);
                        activity.progressDialog.setView(view, 0, 0, 0, 0);
                    }
                    // The cancel flags are reapplied before every show, so the user cannot dismiss
                    // the dialog. The activity dismisses it in onUpgradeEnd.
                    activity.progressDialog.setCanceledOnTouchOutside(false);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.show();
                    activity.progressText = activity.progressDialog.findViewById(R.id.progress);

                    activity.updateProgressView();
                }
            }
        }
        else
        {
            // 0: no network, 1: mobile data
            int type = AppHelper.getNetworkType(activity.activity);
            // Type 0 only shows a toast, and no download starts.
            if (type == 0)
            {
                Toast.makeText(activity.activity, R.string.check_network, Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                // On mobile data the download waits for the dialog: Resume starts it through
                // ResumeConfirmListener, and Stop goes to StopDownloadListener. Any other type,
                // for example 2, starts the download at once.
                if (type == 1)
                {
                    new AlertDialog.Builder(activity.activity)
                            .setTitle(R.string.download_data_notice)
                            .setMessage(activity.getString(R.string.download_data_warning))
                            .setPositiveButton(R.string.resume, new ResumeConfirmListener(this))
                            .setNegativeButton(R.string.stop, new StopDownloadListener())
                            .setCancelable(false)
                            .create().show();
                }
                else
                {
                    dfu.startDownload(activity.activity, activity.deviceAddress);
                }
            }

            // Runs even when the download was deferred to the dialog or never started, so the
            // button shows the current state straight away.
            activity.updateProgressView();
        }
    }
}

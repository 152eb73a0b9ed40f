package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

import java.util.Iterator;

/**
 * Starts a firmware upgrade for the selected entry after three checks: connection type, battery,
 * and no system bond.
 */
public final class FirmwareRowUpgradeClickListener implements View.OnClickListener {
    public final DeviceSettingsFragment.FirmwareRowHolder holder;

    public FirmwareRowUpgradeClickListener(DeviceSettingsFragment.FirmwareRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder dialog;
        View customLayout;
        Dfu updater = Dfu.getInstance();
        Device device = Device.getInstance();
        DeviceSettingsFragment.FirmwareRowHolder holder = this.holder;
        holder.versionText.setText(null);
        DeviceSettingsFragment connection = holder.fragment;
        int index = connection.deviceSelector.getSelectedId();
        Device.DeviceEntry entry = device.getEntryById(index);
        if (entry != null) {
            // Only type 0 passes; any other type gets the bluetooth-only reminder and stops here.
            if (entry.channel != 0) {
                dialog = new AlertDialog.Builder(connection.context);
                dialog.setTitle(R.string.remind);
                dialog.setMessage(connection.getString(R.string.upgrade_firmware_bluetooth_only));
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.create().show();
                return;
            }
            // Entries that report battery are blocked when getEntryFlag is below 3; entries that
            // cannot report battery skip this check.
            if (device.canReportBattery(index) && device.getEntryFlag(index) < 3) {
                dialog = new AlertDialog.Builder(connection.context);
                dialog.setTitle(R.string.remind);
                dialog.setMessage(connection.getString(R.string.upgrade_firmware_battery_low));
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.create().show();
                return;
            }
            String deviceAddress = entry.address;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // a device still bonded with the system has to be unbonded before upgrading
            if (adapter.isEnabled()) {
                Iterator<BluetoothDevice> iterator = adapter.getBondedDevices().iterator();
                BluetoothDevice bondedDevice;
                while(true) {
                    if(!iterator.hasNext()){
                        break;
                    }
                    bondedDevice = iterator.next();
                    if(bondedDevice.getAddress().equals(deviceAddress)){
                        dialog = new AlertDialog.Builder(connection.context).setTitle(R.string.device_firmware_upgrade)
                                .setMessage(connection.context.getString(R.string.firmware_upgrade_removing_bond, bondedDevice.getName()))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.remove_bond, new RemoveBondClickListener(this, bondedDevice, bondedDevice)).
                                setCancelable(false);
                        dialog.create().show();
                        return;
                    }
                }
            }
            // A finished download upgrades at once. Otherwise the download is started, and
            // downloadRequested marks that this click asked for it.
            if (updater.isDownloadComplete(deviceAddress)) {
                updater.startUpgrade(connection.context, device.getDisplayName(index), deviceAddress);
            } else {
                if(!updater.isDownloadComplete(deviceAddress)) {
                    holder.downloadRequested = true;
                }
                updater.startDownload(connection.activity, deviceAddress);
            }
            // The progress dialog and its view are created once and reused. progressText is looked
            // up in the shown dialog, so it always points at the visible view.
            if (updater.isPrepared(deviceAddress) || updater.isCurrentTarget(deviceAddress)) {
                if (connection.progressDialog == null) {
                    connection.progressDialog = new AlertDialog.Builder(connection.context).create();
                    customLayout = LayoutInflater.from(connection.context).inflate(R.layout.custom_upgrading_dialog_view, null);
                    connection.progressDialog.setView(customLayout, 0, 0, 0, 0);
                }
                connection.progressDialog.setCanceledOnTouchOutside(false);
                connection.progressDialog.setCancelable(false);
                connection.progressDialog.show();
                connection.progressText = (TextView) connection.progressDialog.findViewById(R.id.progress);
                connection.progressText.setText("");
            }
        }

        // Runs after a missing entry and after starting an upgrade or download, but not after the
        // early-return dialogs.
        connection.refreshFirmwareRows();
    }
}

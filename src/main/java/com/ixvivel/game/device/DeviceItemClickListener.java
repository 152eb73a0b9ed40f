/*
 * Handles a click on an item in the device list holder: it looks up the device config by the
 * item's name and then acts on the holder's mode. Mode 3 writes the device name into the
 * fragment's pending game config, both as a field and inside its JSON data, then saves it and
 * reports success. Other modes choose a connection. When the config supports both Bluetooth and
 * USB under the current activation state, a choice dialog hands the work to
 * ConnectionChoiceListener. Otherwise the connection comes from the config, and the mode 2, mode 1
 * or default handling runs inline. The holder is hidden after either path.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DeviceItemClickListener implements View.OnClickListener {

    public final DeviceSettingsFragment.DeviceListHolder.DeviceItem item;
    public final DeviceSettingsFragment.DeviceListHolder.DeviceItemPage itemPage;

    public DeviceItemClickListener(DeviceSettingsFragment.DeviceListHolder.DeviceItemPage itemPage,
            DeviceSettingsFragment.DeviceListHolder.DeviceItem item) {
        this.itemPage = itemPage;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Device deviceManager = Device.getInstance();
        // This is looked up by the item's name; outside mode 3, a null result means nothing
        // happens beyond hiding the holder.
        Device.DeviceConfig deviceConfig = deviceManager.findConfigByName(item.name);
        DeviceSettingsFragment.DeviceListHolder.DeviceItemPage page = itemPage;
        DeviceSettingsFragment.DeviceListHolder holder = page.holder;
        int mode = holder.mode;
        if (mode == 3) {
            GameConfig.Config config = holder.fragment.pendingConfig;
            if (config != null) {
                config.deviceName = deviceConfig.getName();
                try {
                    // The data string is parsed, deviceName is set in it, and the result is
                    // reserialized so the saved JSON agrees with the field. Any parse or save
                    // exception is only printed, and no success dialog appears.
                    JSONObject dataJson = new JSONObject(
                            itemPage.holder.fragment.pendingConfig.data);
                    dataJson.put("deviceName",
                            itemPage.holder.fragment.pendingConfig.deviceName);
                    itemPage.holder.fragment.pendingConfig.data = dataJson.toString();
                    GameConfig.getInstance().saveConfig(
                            itemPage.holder.fragment.pendingConfig.packageName,
                            itemPage.holder.fragment.pendingConfig);
                    new AlertDialog.Builder(itemPage.holder.fragment.activity)
                            .setTitle(R.string.save_success)
                            .setMessage(R.string.save_config_success)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            GameSettings settings = GameSettings.getInstance();
            DeviceInfo controller = DeviceInfo.getInstance();
            int connection;
            // The choice dialog needs a config that supports both transports, and then either USB
            // mode or the config's support for both without activation. For example, a dual config
            // outside USB mode that lacks the second flag takes the fixed-connection branch
            // instead.
            if (deviceConfig != null && deviceConfig.isBothBtUsbSupported()
                    && (controller.isUsbMode() || deviceConfig.isWithoutActivateBothBtUsbSupported())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(itemPage.holder.fragment.getContext());
                builder.setTitle(R.string.device_connection_select);
                builder.setItems(new String[]{
                                itemPage.holder.fragment.getString(R.string.device_connection_bluetooth),
                                itemPage.holder.fragment.getString(R.string.device_connection_usb)},
                        new ConnectionChoiceListener(
                                this, settings, deviceConfig, deviceManager));
                builder.setNegativeButton(android.R.string.cancel, null);
                // Not cancelable, so the dialog closes only through an item or the cancel button.
                builder.setCancelable(false);
                builder.show();
            } else if (deviceConfig != null) {
                // The single connection is taken from getConnection(0) in USB mode and from
                // getWithoutActivateConnection(0) otherwise.
                if (controller.isUsbMode()) {
                    connection = deviceConfig.getConnection(0);
                } else {
                    connection = deviceConfig.getWithoutActivateConnection(0);
                }
                int mode2 = itemPage.holder.mode;
                if (mode2 == 2) {
                    settings.setDeviceNameDefault(deviceConfig.getName());
                    settings.setDeviceConnectionDefault(connection);
                    DeviceSettingsFragment.refreshDeviceList(itemPage.holder.fragment, false);
                } else {
                    // The -1 passed to filterEntries matches ConnectionChoiceListener, and reuse
                    // follows the same rule: the first entry with matching name and channel that
                    // is not connected.
                    int connection3 = -1;
                    if (mode2 != 1) {
                        ArrayList<Device.DeviceEntry> entries =
                                deviceManager.filterEntries(connection3, false);
                        boolean found = false;
                        for (Device.DeviceEntry entry : entries) {
                            if (entry.name.equals(deviceConfig.getName()) &&
                                    entry.channel == connection &&
                                    !deviceManager.isStateConnected(entry.id)) {
                                itemPage.holder.fragment.deviceSelector.selectEntry(entry.id);
                                found = true;
                                break;
                            }
                        }
                        // A new entry is allocated and the pager jumps to the last page, but only
                        // when more than one page exists.
                        if (!found) {
                            deviceManager.allocateEntry(connection, deviceConfig.getName());
                            itemPage.holder.fragment.deviceSelector.refresh();
                            DeviceSettingsFragment.DeviceListAdapter adapter2 = itemPage.holder.fragment.deviceSelector;
                            if (adapter2.viewPager != null) {
                                int count = adapter2.items.size();
                                if (count > 1) {
                                    adapter2.viewPager.setCurrentItem(count - 1);
                                }
                            }
                        }
                    } else {
                        Device.DeviceEntry entry = deviceManager.getEntryById(
                                itemPage.holder.fragment.deviceSelector.getSelectedId());
                        // The defaults are saved regardless of state, while the entry's name,
                        // config and channel change only while it is disconnected.
                        if (entry != null) {
                            settings.setDeviceNameDefault(deviceConfig.getName());
                            settings.setDeviceConnectionDefault(connection);
                            int id = entry.id;
                            String name = deviceConfig.getName();
                            Device.DeviceEntry entryById = null;
                            if (!deviceManager.isStateConnected(id)) {
                                entryById = deviceManager.getEntryById(id);
                                if (entryById != null) {
                                    entryById.name = name;
                                    entryById.config = deviceManager.findConfigByName(name);
                                }
                            }
                            int id2 = entry.id;
                            if (!deviceManager.isStateConnected(id2)) {
                                entryById = deviceManager.getEntryById(id2);
                                if (entryById != null) {
                                    entryById.channel = connection;
                                }
                            }
                            itemPage.holder.fragment.deviceSelector.refresh();
                            itemPage.holder.fragment.stateController.refresh();
                        }
                    }
                }
            }
        }
        // The holder is hidden after both branches, so a choice dialog opened above stays open
        // over the collapsed list.
        itemPage.holder.setVisibility(View.GONE);
    }
}

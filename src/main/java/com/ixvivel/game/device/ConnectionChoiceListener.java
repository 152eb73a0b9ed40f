/*
 * Applies the connection picked in the Bluetooth/USB choice dialog to a device config, acting on
 * the mode of the device list holder reached through the click listener. Mode 2 stores the config
 * name and connection as defaults and refreshes the fragment's list. Mode 1 rewrites the currently
 * selected entry. Any other mode reuses a matching idle entry or allocates a new one.
 * DeviceItemClickListener builds it with the manager and settings singletons, and its
 * fixed-connection path repeats the same steps.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;

public final class ConnectionChoiceListener implements DialogInterface.OnClickListener {

    public final DeviceItemClickListener clickListener;
    public final GameSettings settings;
    public final Device.DeviceConfig config;
    public final Device device;

    public ConnectionChoiceListener(
            DeviceItemClickListener clickListener, GameSettings settings,
            Device.DeviceConfig config, Device device) {
        this.clickListener = clickListener;
        this.settings = settings;
        this.config = config;
        this.device = device;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // list item 0 is Bluetooth, item 1 is USB
        final int connection = which == 1 ? 1 : 0;
        DeviceSettingsFragment.DeviceListHolder.DeviceItemPage page = clickListener.itemPage;
        DeviceSettingsFragment.DeviceListHolder holder = page.holder;
        DeviceSettingsFragment.DeviceListHolder localHolder = holder;
        int mode = localHolder.mode;
        if (mode == 2) {
            settings.setDeviceNameDefault(config.getName());
            settings.setDeviceConnectionDefault(
                    connection);
            DeviceSettingsFragment.refreshDeviceList(
                    page.holder.fragment,
                    false);
        } else {
            DeviceSettingsFragment.DeviceListAdapter adapter = holder.fragment.deviceSelector;
            if (mode != 1) {
                boolean allocated = false;
                for (Device.DeviceEntry entry
                        : device.filterEntries(-1, false)) {
                    if (entry.name.equals(config.getName())
                            && entry.channel == connection
                            && !device.isStateConnected(entry.id)) {
                        adapter.selectEntry(entry.id);
                        allocated = true;
                        break;
                    }
                }
                // When no entry can be reused, a new one is allocated and the adapter refreshed.
                // The pager then jumps to the last page, where the new entry is expected; with one
                // page or fewer the pager stays put.
                if (!allocated) {
                    device.allocateEntry(connection, config.getName());
                    adapter.refresh();
                    if (adapter.viewPager != null) {
                        int count = adapter.items.size();
                        if (count > 1) {
                            adapter.viewPager.setCurrentItem(count - 1);
                        }
                    }
                }
            } else {
                // Mode 1 edits the selected entry; if getEntryById returns null, no defaults are
                // saved and nothing is refreshed.
                Device.DeviceEntry entry = device.getEntryById(adapter.getSelectedId());
                if (entry != null) {
                    settings.setDeviceNameDefault(config.getName());
                    settings.setDeviceConnectionDefault(connection);
                    int deviceId = entry.id;
                    String configName = config.getName();
                    boolean connected = device.isStateConnected(deviceId);
                    // Name and config change only while the entry is not connected, so a live
                    // connection keeps its settings even though the defaults above were written.
                    if (!connected) {
                        Device.DeviceEntry entryById = device.getEntryById(deviceId);
                        if (entryById != null) {
                            entryById.name = configName;
                            entryById.config = device.findConfigByName(configName);
                        }
                    }
                    deviceId = entry.id;
                    connected = device.isStateConnected(deviceId);
                    // Connection state is checked again before the channel is changed, under the
                    // same rule.
                    if (!connected) {
                        Device.DeviceEntry entryById = device.getEntryById(deviceId);
                        if (entryById != null) {
                            entryById.channel = connection;
                        }
                    }
                    // Both the device adapter and the state controller are refreshed so the pages
                    // and the connection status reflect the edited entry.
                    adapter.refresh();
                    clickListener.itemPage.holder.fragment.stateController.refresh();
                }
            }
        }
    }
}

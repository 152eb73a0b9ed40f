package com.ixvivel.game.about;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

import standin.DeviceStandIn;

/**
 * A8: from the account tab, two devices connected on the device tab are offered for binding; bound at
 * the licence stand-in (which binds past bound_max_duration), an expiring model shows "expired" while
 * another stays bound; unbinding one drops it there and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundDevicesActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void boundDevicesExpireAndUnbind() throws Exception {
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        WebStandIn.logInFromTab(tab);
        MainActivity main = (MainActivity) tab.requireActivity();
        // "Cooler" is an expiring ("unbound") model in assets/devices/config.json, "Mouse" is not. Each is
        // connected on the device tab and bound from the list before a verify ends it as not bound.
        bind(main, "Cooler", "AA:BB:CC:DD:EE:01");
        bind(main, "Mouse", "AA:BB:CC:DD:EE:03");

        BoundDevicesActivity activity = WebStandIn.tap(WebStandIn.accountTab(main), R.id.start_bound_devices,
                BoundDevicesActivity.class);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, activity.boundCount);
        assertEquals(activity.getString(R.string.bound_expired), label(list, "AA:BB:CC:DD:EE:01"));
        assertEquals(activity.getString(R.string.bound), label(list, "AA:BB:CC:DD:EE:03"));

        OverlaySetup.tap(row(list, "AA:BB:CC:DD:EE:01").findViewById(R.id.unbind));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals("AA:BB:CC:DD:EE:03", activity.boundDevices.get(0).address);
    }

    /**
     * The device connects from the device tab, reporting its MAC ("addr"), by which the bound list
     * knows it; the bound devices screen offers it for binding; bound, the user goes back.
     */
    private static void bind(MainActivity main, String model, String address) throws Exception {
        Device.DeviceConfig config = Device.getInstance().findConfigByName(model);
        DeviceScreensSetup.connectFromTab(WebStandIn.deviceTab(main), model, address, new DeviceStandIn(
                "{\"r\":\"1.0\",\"addr\":\"" + address + "\"}", UUID.fromString(config.getService()),
                UUID.fromString(config.getRx()), UUID.fromString(config.getTx())));
        waitFor(() -> Device.getInstance().filterEntries(2, false).stream().anyMatch(entry -> address.equals(entry.mac)));
        BoundDevicesActivity activity = WebStandIn.tap(WebStandIn.accountTab(main), R.id.start_bound_devices,
                BoundDevicesActivity.class);
        OverlaySetup.tap(row(activity.findViewById(R.id.list), address).findViewById(R.id.bind));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        waitFor(() -> !AccountManager.getInstance().binding && !AccountManager.getInstance().verifying);
        activity.onBackPressed();
    }

    private static View row(RecyclerView list, String address) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = com.ixvivel.game.device.DeviceScreensSetup.row(list, i);
            if (address.equals(((TextView) item.findViewById(R.id.address)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError(address);
    }

    private static String label(RecyclerView list, String address) {
        return ((TextView) row(list, address).findViewById(R.id.bound)).getText().toString();
    }
}

package com.ixvivel.game.about;

import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.HttpHelper;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A8: from the account tab, the devices bound at the licence stand-in are listed after its verify; the
 * stand-in binds past bound_max_duration, so an expiring model shows "expired" while another stays
 * bound; unbinding one drops it there and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundDevicesActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void boundDevicesExpireAndUnbind() throws Exception {
        String sid = WebStandIn.logIn();
        // "Cooler" is an expiring ("unbound") model in assets/devices/config.json, "Mouse" is not.
        bind(sid, "AA:BB:CC:DD:EE:01", "Cooler");
        bind(sid, "AA:BB:CC:DD:EE:03", "Mouse");
        AccountManager.getInstance().setSessionId(sid);

        BoundDevicesActivity activity = WebStandIn.tap(WebStandIn.openAccountTab(), R.id.start_bound_devices,
                BoundDevicesActivity.class);
        waitFor(() -> activity.adapter.getItemCount() == 2);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(activity.getString(R.string.bound_expired), label(list, "AA:BB:CC:DD:EE:01"));
        assertEquals(activity.getString(R.string.bound), label(list, "AA:BB:CC:DD:EE:03"));

        row(list, "AA:BB:CC:DD:EE:03").findViewById(R.id.unbind).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals("AA:BB:CC:DD:EE:01", activity.boundDevices.get(0).address);
    }

    private static void bind(String sid, String address, String name) {
        assertEquals("ok", HttpHelper.fetchText(ApiUrls.url("/game/member/bind_device.php") + ApiUrls.buildBaseParams(1)
                + "&address=" + address + "&name=" + name, "Cookie: PHPSESSID=" + sid));
    }

    private static View row(RecyclerView list, String address) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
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

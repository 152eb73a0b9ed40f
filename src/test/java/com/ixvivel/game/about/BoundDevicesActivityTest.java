package com.ixvivel.game.about;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.AccountManager;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A8: bound devices; a model whose binding expires shows "expired" past bound_max_duration. */
@RunWith(RobolectricTestRunner.class)
public class BoundDevicesActivityTest {

    @After
    public void clear() {
        AccountManager.getInstance().boundDevices.clear();
    }

    @Test
    public void expiryFollowsBoundMaxDuration() {
        // Job A8: bound devices list; an expiring model past bound_max_duration shows "expired".
        AccountManager manager = AccountManager.getInstance();
        manager.boundMaxDuration = 3600;
        // "Cooler" is an expiring ("unbound") model in assets/devices/config.json, "Mouse" is not.
        manager.boundDevices.add(new AccountManager.BoundDevice("AA:BB:CC:DD:EE:01", "Cooler", "", 3601));
        manager.boundDevices.add(new AccountManager.BoundDevice("AA:BB:CC:DD:EE:02", "Cooler", "", 60));
        manager.boundDevices.add(new AccountManager.BoundDevice("AA:BB:CC:DD:EE:03", "Mouse", "", 999999));
        BoundDevicesActivity activity = Robolectric.buildActivity(BoundDevicesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(activity.getString(R.string.bound_expired), label(list, 0));
        assertEquals(activity.getString(R.string.bound), label(list, 1));
        assertEquals(activity.getString(R.string.bound), label(list, 2));
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bound))
                .getText().toString();
    }
}

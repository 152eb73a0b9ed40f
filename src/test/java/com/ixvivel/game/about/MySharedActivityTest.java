package com.ixvivel.game.about;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.WebStandIn;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A10: from the account tab, the macros the user shared from the device tab's macro editor are listed, and one is deleted at the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MySharedActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void listsTheAccountsSharedConfigsAndDeletesOne() throws Exception {
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        WebStandIn.logInFromTab(tab);
        MainActivity main = (MainActivity) tab.requireActivity();
        WebStandIn.uploadMacros(main, "Shared one", "Shared two");

        MySharedActivity activity = WebStandIn.tap(WebStandIn.accountTab(main), R.id.start_my_shared_configs,
                MySharedActivity.class);
        assertEquals(2, activity.adapter.getItemCount());
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals("Shared one", ((TextView) com.ixvivel.game.device.DeviceScreensSetup.row(list, 0).findViewById(R.id.name))
                .getText().toString());
        assertEquals("Shared two", ((TextView) com.ixvivel.game.device.DeviceScreensSetup.row(list, 1).findViewById(R.id.name))
                .getText().toString());

        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(list, 0).findViewById(R.id.delete));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals("Shared two", activity.adapter.items.get(0).name);
    }
}

package com.ixvivel.game.about;

import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.floatview.OverlayManager;

import com.ixvivel.game.WebStandIn;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A9: from the account tab, the account's configs at the web stand-in (private and shared) are listed
 * after its verify; one for a game not installed is not downloaded; deleting one drops it there and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrivateActivityTest {
    private Process web;

    @After
    public void stop() {
        WebStandIn.stop(web);
    }

    @Test
    public void remoteConfigsAreListedRefusedForAMissingGameAndDeleted() throws Exception {
        web = WebStandIn.start();
        String[] keys = WebStandIn.logInWithTwoConfigs(false);

        MyPrivateActivity activity = WebStandIn.tap(WebStandIn.openAccountTab(), R.id.start_my_private_configs,
                MyPrivateActivity.class);
        waitFor(() -> activity.remoteAdapter.getItemCount() == 3);
        RecyclerView list = activity.findViewById(R.id.remote_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(keys[0], activity.remoteAdapter.items.get(0).key);
        assertEquals("Private two", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.name)).getText().toString());

        // com.example.game is not installed here: the download asks for the game instead.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.transfer).performClick();
        TextView toast = OverlayManager.getInstance().toastView.findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.please_install_game, "Game"), toast.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.remoteAdapter.getItemCount() == 2);
        assertEquals(keys[1], activity.remoteAdapter.items.get(0).key);
    }
}

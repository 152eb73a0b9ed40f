package com.ixvivel.game.about;

import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.WebStandIn;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A10: from the account tab, the account's shared configs at the web stand-in are listed, and one is deleted there. */
@RunWith(RobolectricTestRunner.class)
public class MySharedActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void listsTheAccountsSharedConfigsAndDeletesOne() throws Exception {
        String[] keys = WebStandIn.logInWithTwoConfigs(true);

        MySharedActivity activity = WebStandIn.tap(WebStandIn.openAccountTab(), R.id.start_my_shared_configs,
                MySharedActivity.class);
        waitFor(() -> activity.adapter.getItemCount() == 2);
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(keys[0], activity.adapter.items.get(0).key);
        assertEquals(keys[1], activity.adapter.items.get(1).key);
        assertEquals("Shared two", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name))
                .getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals(keys[1], activity.adapter.items.get(0).key);
    }
}

package com.ixvivel.game.about;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.floatview.OverlayManager;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.CurrentGameTest;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A9: from the account tab, the account's configs at the web stand-in (private and shared) are listed
 * after its verify; one for a game not installed is not downloaded; deleting one drops it there and from the list.
 * One for the game the input server reports on top downloads into the local list, which offers its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrivateActivityTest extends WebStandIn.UpFromStart {
    /** The next test's app finds a fresh stand-in: no config this test uploaded or left there. */
    @org.junit.After
    public void freshWeb() throws Exception {
        stopWeb();
        web = WebStandIn.start();
    }

    @Test
    public void remoteConfigsAreListedRefusedForAMissingGameAndDeleted() throws Exception {
        // The account's other phone, where the game is installed, keeps three of its configs there.
        String[] keys = WebStandIn.twoConfigsFromAnotherPhone(false);
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        WebStandIn.logInFromTab(tab);

        MyPrivateActivity activity = WebStandIn.tap(tab, R.id.start_my_private_configs, MyPrivateActivity.class);
        waitFor(() -> activity.remoteAdapter.getItemCount() == 3);
        RecyclerView list = activity.findViewById(R.id.remote_list);
        assertEquals(keys[0], activity.remoteAdapter.items.get(0).key);
        assertEquals("Private two", ((TextView) com.ixvivel.game.device.DeviceScreensSetup.row(list, 1)
                .findViewById(R.id.name)).getText().toString());

        // com.example.game is not installed here: the download asks for the game instead.
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(list, 1).findViewById(R.id.transfer));
        TextView toast = OverlayManager.getInstance().toastView.findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.please_install_game, "Game"), toast.getText().toString());

        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(list, 0).findViewById(R.id.delete));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> activity.remoteAdapter.getItemCount() == 2);
        assertEquals(keys[1], activity.remoteAdapter.items.get(0).key);
    }

    @Test
    public void configOfTheGameOnTopIsDownloadedIntoTheLocalListAndCanBeUploaded() throws Exception {
        // The user's game is installed; the input server reports it on top, which makes it the current game.
        String game = "com.sofunny.Sausage";
        PackageInfo installed = new PackageInfo();
        installed.packageName = game;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = game;
        installed.applicationInfo.name = "Sausage";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        CurrentGameTest.topApp(game);
        // The account's other phone uploaded a private config for it there (as the app exports it); the
        // stand-in gets it from that phone's own session. The user logs in here.
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = new Point(300, 400);
        WebStandIn.upload(WebStandIn.logIn(), game, GameConfig.exportJson(RuntimeEnvironment.getApplication(), game,
                new ArrayList<>(List.of(key)), "Mine", "me", "d", "", Device.getInstance().configs[0].getName(), false, false), false);
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        WebStandIn.logInFromTab(tab);

        MyPrivateActivity activity = WebStandIn.tap(tab, R.id.start_my_private_configs, MyPrivateActivity.class);
        assertEquals(0, activity.localAdapter.getItemCount());
        // the local list's two filters are worded
        assertEquals(java.util.Map.of("config_game_spinner", activity.getString(R.string.devscreens_filter_game),
                "config_type_spinner", activity.getString(R.string.devscreens_filter_type)),
                com.ixvivel.game.device.DeviceScreensSetup.wordsBesideControls(activity.findViewById(R.id.config_filter_layout)));
        waitFor(() -> activity.remoteAdapter.items.stream().anyMatch(item -> "Mine".equals(item.name)));
        int mine = activity.remoteAdapter.items.indexOf(activity.remoteAdapter.items.stream()
                .filter(item -> "Mine".equals(item.name)).findFirst().get());
        RecyclerView remote = activity.findViewById(R.id.remote_list);
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(remote, mine).findViewById(R.id.transfer));
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Downloaded and imported: the local list shows it under the game, and offers its upload.
        waitFor(() -> activity.localAdapter.getItemCount() == 1);
        assertEquals("Mine", activity.localAdapter.items.get(0).name);
        RecyclerView local = activity.findViewById(R.id.local_list);
        // a long press selects it; the selection's share asks in a dialog whose OK reads Share
        com.ixvivel.game.device.DeviceScreensSetup.row(local, 0).findViewById(R.id.list_item).performLongClick();
        OverlaySetup.tap(activity.findViewById(R.id.action_label));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.config_share_s), OverlaySetup.shownText(share.getButton(DialogInterface.BUTTON_POSITIVE)));
        OverlaySetup.tap(share.getButton(DialogInterface.BUTTON_NEGATIVE));
        OverlaySetup.tap(activity.findViewById(R.id.cancel_label));
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(local, 0).findViewById(R.id.transfer));
        assertEquals(activity.getString(R.string.my_private_configs_local_upload_confirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

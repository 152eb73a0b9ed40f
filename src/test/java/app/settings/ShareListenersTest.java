package app.settings;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvivel.game.about.MySharedActivity;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppStorage;
import com.miracletek.game.R;

import java.io.File;
import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.ixvivel.game.WebStandIn;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A13: two of the account's shared macros, selected on My shared configs, go out as text (share, copy), as a QR bitmap (share) and as a saved PNG; an empty list name is refused. */
@RunWith(RobolectricTestRunner.class)
public class ShareListenersTest extends WebStandIn.UpFromStart {
    @Test
    public void sharesAsTextCopiesAndSharesOrSavesTheQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged in from the account tab, the user shares two macros from the device tab's macro editor.
        com.ixvivel.game.AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        WebStandIn.logInFromTab(tab);
        com.ixvivel.game.MainActivity main = (com.ixvivel.game.MainActivity) tab.requireActivity();
        WebStandIn.uploadMacros(main, "Shared one", "Shared two");
        MySharedActivity activity = WebStandIn.tap(WebStandIn.accountTab(main), R.id.start_my_shared_configs,
                MySharedActivity.class);
        assertEquals(2, activity.adapter.getItemCount());
        // A long press starts the selection, a tap adds the second row.
        RecyclerView list = activity.findViewById(R.id.list);
        com.ixvivel.game.device.DeviceScreensSetup.row(list, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(list, 1));
        assertEquals(2, activity.adapter.getSelectedCount());

        // The list needs a name.
        OverlaySetup.tap(activity.findViewById(R.id.start_share_selected));
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.intensity_export_please_input_name), ShadowToast.getTextOfLatestToast());
        String entries = "m/" + activity.adapter.items.get(0).key + ",m/" + activity.adapter.items.get(1).key;

        OverlaySetup.tap(chooseShareType(activity, 0).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(entries));

        OverlaySetup.tap(chooseShareType(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog qr = chooseShareType(activity, 1);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        assertEquals(800, bitmap.getWidth());
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        // The QR holds an "x" link that the clipboard import parses back to the same type/key list.
        String link = com.ixvivel.game.device.DeviceSettingsFragment.decodeBitmap(bitmap); // as a picked image is read
        Matcher matcher = ApiUrls.shareLinkPattern().matcher(link + "\n");
        assertTrue(link, matcher.find());
        assertEquals("x", matcher.group(1));
        assertEquals(entries, matcher.group(2));
        OverlaySetup.tap(qr.getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();
        File[] saved = AppStorage.getInstance().getSharedFile("x", null).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("x_\\d{4}(_\\d{2}){5}\\.png") && saved[0].length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/ixvivel/shared/x/" + saved[0].getName()));

        OverlaySetup.tap(chooseShareType(activity, 1).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertTrue(uri.toString().endsWith("/shared/x/qrcode.png"));
    }

    /** Fills the share form, confirms it and picks text (0) or QR code (1); returns the dialog that opens. */
    private static AlertDialog chooseShareType(MySharedActivity activity, int type) {
        OverlaySetup.tap(activity.findViewById(R.id.start_share_selected));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.edit_name)).setText("list");
        OverlaySetup.tap(form.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

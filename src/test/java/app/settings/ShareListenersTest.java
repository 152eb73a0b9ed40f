package app.settings;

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
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A13: a selected shared config goes out as text (share, copy), as a QR bitmap (share) and as a saved PNG. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareListenersTest {

    @Test
    public void sharesAsTextCopiesAndSharesOrSavesTheQrCode() throws Exception {
        // Job A13: share / copy as text, share the QR code, save it as a PNG.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        AppStorage.getInstance().init(app);
        AccountManager account = AccountManager.getInstance();
        account.sharedConfigs.clear();
        account.sharedConfigs.add(new AccountManager.ConfigItem("com.example.game", "Game", "dev", "c",
                "cfg", "", "", "", 1, "abc123", 0, 0, 0, 0, "", true));
        MySharedActivity activity = Robolectric.buildActivity(MySharedActivity.class).setup().get();
        activity.selectionMode = true;
        activity.adapter.checkedStates.put(0, true);

        chooseShareType(activity, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("c/abc123"));

        chooseShareType(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog qr = chooseShareType(activity, 1);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        assertEquals(800, bitmap.getWidth());
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        // The QR holds an "x" link that the clipboard import parses back to the same type/key list.
        int[] pixels = new int[800 * 800];
        bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(800, 800, pixels)))).getText();
        Matcher matcher = ApiUrls.shareLinkPattern().matcher(link + "\n");
        assertTrue(link, matcher.find());
        assertEquals("x", matcher.group(1));
        assertEquals("c/abc123", matcher.group(2));
        qr.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        File[] saved = AppStorage.getInstance().getSharedFile("x", null).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("x_\\d{4}(_\\d{2}){5}\\.png") && saved[0].length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/ixvivel/shared/x/" + saved[0].getName()));

        chooseShareType(activity, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertTrue(uri.toString().endsWith("/shared/x/qrcode.png"));
    }

    /** Fills the share form, confirms it and picks text (0) or QR code (1); returns the dialog that opens. */
    private static AlertDialog chooseShareType(MySharedActivity activity, int type) {
        activity.showShareDialog();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.edit_name)).setText("list");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

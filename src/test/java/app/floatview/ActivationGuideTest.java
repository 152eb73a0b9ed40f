package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adbd.AdbDaemon;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.device.Activation;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.device.GuideDevActivity;
import com.ixvivel.game.device.NotificationService;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C11: the activation guide finds adbd's ports; the pairing code typed on its keypad pairs and runs the server start command. */
@RunWith(RobolectricTestRunner.class)
public class ActivationGuideTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void guideFindsTheAdbPortsAndItsKeypadCodePairsThenStartsTheServer() throws Exception {
        // Job C11: opened from the device tab's guide, the activation guide starts its status notification's
        // service and discovers wireless debugging's connect port, then its pairing port; a wrong code typed
        // on its keypad is refused, the right one pairs, connects and runs the server start command, and the
        // started server's broadcast brings the app's client to it.
        Application app = RuntimeEnvironment.getApplication();
        Activation.packageService();
        DeviceInfo.getInstance().serverPort = Activation.freePort();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            ActivationGuideView guide = Activation.openGuide();
            boolean notifying = false;
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                notifying |= NotificationService.class.getName().equals(started.getComponent().getClassName());
            }
            assertTrue(notifying);
            assertEquals(View.GONE, guide.findViewById(R.id.ll_content).getVisibility());
            Activation.announce("_adb-tls-connect._tcp", adbd.getConnectPort());
            assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_content).getVisibility());
            // the code field, the second-activation box and the fold button say what they take and do
            java.util.function.IntFunction<String> said = id -> {
                android.widget.TextView view = guide.findViewById(id);
                return !view.isShown() ? null : String.valueOf(view.getText().length() > 0 ? view.getText() : view.getHint());
            };
            assertEquals(java.util.Arrays.asList(app.getString(R.string.adb_guide_input_pairing_code),
                    app.getString(R.string.adb_guide_secondary_activate), app.getString(R.string.adb_guide_fold)),
                    java.util.Arrays.asList(said.apply(R.id.et_codes), said.apply(R.id.secondary_activate), said.apply(R.id.fold_unfold)));
            // the fold button folds the guide's steps away (and back), the keypad staying
            android.view.View steps = guide.findViewById(R.id.content);
            boolean stepsShown = steps.isShown();
            Activation.tap(guide, R.id.fold_unfold);
            boolean foldedShown = steps.isShown();
            Activation.tap(guide, R.id.fold_unfold);
            assertEquals(java.util.Arrays.asList(true, false, true), java.util.Arrays.asList(stepsShown, foldedShown, steps.isShown()));
            assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.float_active_guide_width), guide.getWidth());
            assertEquals(View.INVISIBLE, guide.findViewById(R.id.btn_activate).getVisibility());
            Activation.announce("_adb-tls-pairing._tcp", adbd.getPairingPort());
            assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_activate).getVisibility());

            // the progress shown in the activate button's place while the pairing runs says so (read as it
            // is, the pairing may already have ended)
            Activation.type(guide, "code_", R.id.btn_delete, "111111");
            Activation.tap(guide, R.id.btn_activate);
            assertEquals(app.getString(R.string.adb_guide_activating), ((android.widget.TextView) guide.findViewById(R.id.btn_activate_progress)).getText().toString());
            WebStandIn.waitFor(() -> !guide.activationPending);
            assertEquals(app.getString(R.string.adb_guide_pair_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(adbd.commands.isEmpty());

            Activation.pair(guide, "482913");
            assertEquals(app.getString(R.string.device_active_guide_done), ShadowToast.getTextOfLatestToast());
            assertEquals(1, adbd.commands.size());
            assertTrue(adbd.commands.get(0).contains("ApiServer " + app.getPackageName()));
            WebStandIn.waitFor(DeviceInfo.getInstance()::isConnected);
        }
    }

    @Test
    public void onABrandedPhoneTheDeveloperOptionsGuideSaysWhereToTurnThemOn() {
        // on an LG phone, with developer options off, the device tab's guide sends the user to the settings
        // with the floating guide, whose step says where that phone turns them on
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowBuild.setBrand("lge");
        GuideDevActivity dev = DeviceScreensSetup.openScreen(DeviceScreensSetup.openDeviceTab(), R.string.go_to_dev_page, GuideDevActivity.class);
        OverlaySetup.tap(dev.openButton);
        assertEquals(app.getString(R.string.device_active_guide_steps) + ":\nSettings > System > About phone > Software info: tap Build number seven times",
                OverlaySetup.shownText(OverlayManager.getInstance().guideView.findViewById(R.id.content)));
    }
}

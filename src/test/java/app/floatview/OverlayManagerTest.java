package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.miracletek.game.R;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** C1 and C14: the logo ball shows, drags, saves its x per game, and a tap opens the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayManagerTest {
    private static final String GAME = "com.sofunny.Sausage";
    private OverlayManager manager;

    @Before
    public void setUp() {
        manager = OverlaySetup.init(GAME);
    }

    private void touch(int action, float x, float y) {
        touch(manager.logoView, action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 300, 300);
        touch(view, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy);
        touch(view, MotionEvent.ACTION_UP, 300 + dx, 300 + dy);
    }

    @Test
    public void logoDragMovesWindowAndSavesPositionForTheGame() {
        // Job C1: drag the logo, position saved per game
        manager.start();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.logoView.isAttachedToWindow());
        int startX = manager.logoParams.x;

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 130, 10);
        touch(MotionEvent.ACTION_UP, 130, 10);
        int x = manager.logoParams.x;
        assertEquals(startX + 120, x);

        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        DbManager db = DbManager.getInstance();
        db.logoPosXCache.clear();
        assertEquals(x, db.logoPosX(GAME));
        assertFalse(manager.isViewAdded(manager.settingsView));
    }

    @Test
    public void tapOpensMainMenuAndCloseRemovesIt() {
        // Job C1/C14: a tap on the logo opens the main menu
        manager.start();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertNotNull(manager.settingsView);
        assertTrue(manager.isViewAdded(manager.settingsView));

        manager.showSettings(false, false);
        assertEquals(null, manager.settingsView);

        // menu windows close through their own back buttons; the two export forms have own params
        com.ixvivel.game.util.DeviceState.getInstance().deviceState = new com.ixvivel.game.device.MouseConfig();
        com.ixvivel.game.util.DeviceState.getInstance().deviceState.title = "A";
        manager.showConfigImport();
        manager.showMacroImport();
        ShadowLooper.idleMainLooper();
        View panel = manager.currentPanel;
        manager.pendingView.findViewById(R.id.import_back).performClick();
        View macros = manager.macroImportView;
        macros.findViewById(R.id.import_back).performClick();
        assertFalse(manager.isViewAdded(panel) || manager.isViewAdded(macros));
        manager.showConfigExport(0, false, false);
        manager.showUploadDialog(false, false);
        assertNotSame(manager.exportView.getLayoutParams(), manager.macroExportView.getLayoutParams());
    }

    @Test
    public void calibrationWindowsShowDetectionSaveFactorAndClose() {
        // Job C9: accessory calibration shows the detected rects; sight-switcher factor; sight chooser
        DbManager db = DbManager.getInstance();
        manager.start();
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.detectState = 1;
        client.positionRects = "0 0 10 10,20 0 30 10,40 0 50 10,60 0 70 10,80 0 90 10|0 0 10 10|5 5 95 15";
        manager.showCalibration();
        AccessoryCalibrationView calibration = manager.calibrationView;
        ((android.widget.ListView) calibration.findViewById(R.id.weapon_slot)).setItemChecked(0, true);
        ((android.widget.ListView) calibration.findViewById(R.id.sight_accessory)).setItemChecked(0, true);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(manager.isViewAdded(manager.targetView));
        assertTrue(manager.isViewAdded(manager.referView));
        calibration.closeButton.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(manager.isViewAdded(calibration));
        assertEquals(null, manager.targetView);
        client.detectState = -1;

        manager.showSightCalibration();
        SightCalibrateView sight = manager.calibrateView;
        int factor = db.sightSwitcherDetectorFactor(GAME);
        sight.findViewById(R.id.btn_plus).performClick();
        db.sightSwitcherDetectorFactorCache.clear();
        assertEquals(Math.min(35, Math.max(15, factor <= 0 ? 25 : factor) + 1), db.sightSwitcherDetectorFactor(GAME));
        sight.findViewById(R.id.btn_close).performClick();
        assertFalse(manager.isViewAdded(sight));

        // the detection-settings save reloads the settings: the sight chooser switch is on
        manager.reloadSettings();
        SightChooserView chooser = manager.sightView;
        drag(chooser, 40, 60);
        db.sightChooserPositions.clear();
        Point saved = db.sightChooserPos(GAME);
        assertEquals(new Point(40, 60), saved);
        manager.removeView(chooser);
        manager.sightView = null;
        manager.showSightChooser();
        assertTrue(manager.isViewAdded(manager.sightView));
        assertEquals(40, ((android.view.WindowManager.LayoutParams) manager.sightView.getLayoutParams()).x);
        GameSettings.getInstance().preferences.edit().putBoolean("sight_chooser", false).commit();
        manager.reloadSettings();
        assertEquals(null, manager.sightView);
    }

    @Test
    public void identifyGuideStepsMoveSpotlightAndCancelClosesIt() {
        // Job C10: the identify guide opens with its spotlight, steps on, cancel closes both
        manager.start();
        // the arm-1 detect rect the input server reports for the game
        WeaponDetectorClient.getInstance().keyRects.put("V1", new android.graphics.Rect(100, 100, 300, 200));
        manager.showIdentifyGuide(manager.context, false);
        IdentifyGuideView guide = manager.identifyGuide;
        SpotlightView spotlight = manager.spotlightView;
        assertTrue(manager.isViewAdded(guide));
        assertTrue(manager.isViewAdded(spotlight));
        for (int i = 0; i < 3; i++) {
            guide.nextStepView.performClick();
        }
        assertEquals(2, guide.step);
        assertEquals(2, guide.substep);
        assertEquals(200f, spotlight.centerX, 0f);
        assertEquals(150f, spotlight.centerY, 0f);

        guide.findViewById(R.id.tv_cancel).performClick();
        assertFalse(manager.isViewAdded(guide));
        assertFalse(manager.isViewAdded(spotlight));
        assertEquals(null, manager.identifyGuide);
    }

    @Test
    public void hudWindowsOpenFromTheirOpenersAndCloseThemselves() {
        // Job C12: mini-info (drag saved), toast, countdown, crosshair, mouse cursor, quick pause, debug
        DbManager db = DbManager.getInstance();
        manager.start();
        GameSettings.setFeatureFlag(512, GAME, true);
        manager.reloadSettings();
        MiniInfoView mini = manager.miniInfoView;
        assertTrue(manager.isViewAdded(mini));
        Point start = db.miniInfoPos(GAME);
        drag(mini, 30, -20);
        db.miniInfoPosCache.clear();
        assertEquals(new Point(start.x + 30, start.y + 20), db.miniInfoPos(GAME));
        GameSettings.setFeatureFlag(512, GAME, false);
        manager.reloadSettings();
        assertFalse(manager.isViewAdded(mini));

        manager.showToast(manager.context, "hi", true);
        manager.showCountdown(3, true);
        ToastView toast = manager.toastView;
        CountdownView countdown = manager.countdownView;
        assertTrue(manager.isViewAdded(toast) && manager.isViewAdded(countdown));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse(manager.isViewAdded(toast) || manager.isViewAdded(countdown));

        db.setShowCrosshairs(1, GAME);
        manager.reloadSettings();
        assertTrue(manager.isViewAdded(manager.crosshairsView));
        db.setShowCrosshairs(0, GAME);
        manager.reloadSettings();
        assertEquals(null, manager.crosshairsView);

        manager.updateMouse(0, 40);
        assertTrue(manager.isViewAdded(manager.mouseCursor));
        assertEquals(0.4f, manager.mouseCursor.mouseImage.getAlpha(), 0.001f);
        // the input server's pointer position moves this cursor
        new com.ixvivel.game.device.DeviceInfo.PositionTask(com.ixvivel.game.device.DeviceInfo.getInstance(), true, 300, 200).executeOnExecutor(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertEquals(300f, manager.mouseCursor.lastPosition.x, 0f);

        manager.showPauseKey();
        SimulatorQuickPauseView pause = manager.quickPauseView;
        ShadowLooper.idleMainLooper();
        drag(pause, 50, 0);
        db.quickPauseXMap.clear();
        assertTrue(db.simulatorQuickPauseX(GAME) >= 50);

        manager.showDebugView();
        assertTrue(manager.isViewAdded(manager.debugView));
        manager.hideDebugView();
        assertEquals(null, manager.debugView);
    }
}

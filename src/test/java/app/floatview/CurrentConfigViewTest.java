package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** C2: the editor opens from its opener, places and deletes keys, saves as a new config, closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrentConfigViewTest {
    private static final String GAME = "com.example.game";
    private OverlayManager manager;

    @Before
    public void setUp() {
        manager = OverlaySetup.init(GAME);
        manager.start();
    }

    @Test
    public void keyPlacedInEditorIsSavedAsNewConfig() {
        // Job C2: place, delete, save as new, close
        manager.showPanel(false, -1, -1, -1, -1);
        CurrentConfigView view = manager.currentConfigView;
        assertTrue(manager.isViewAdded(view));

        view.addKey("A", 200, 300);
        view.addKey("B", 400, 300);
        view.removeKey("B");
        assertEquals(1, view.bindings.size());
        assertEquals("A", view.bindings.get(0).title);
        assertTrue(view.keyViews.containsKey("A"));
        assertFalse(view.keyViews.containsKey("B"));

        manager.showSaveDialog(view.bindings, false, false, null);
        SaveConfigView dialog = manager.saveConfigView;
        dialog.titleEdit.setText("mine");
        new SaveClickListener(dialog).onClick(null);
        assertNull(manager.saveConfigView);

        DbManager db = DbManager.getInstance();
        String device = DeviceState.getInstance().getConfigId();
        assertTrue(db.configExists(GAME, device, "mine"));
        int configId = db.resolveConfigId(device, DeviceState.getInstance().getDeviceName(), GAME);
        assertEquals(1, db.getKeyInfos(configId).size());
        MouseConfig saved = db.getKeyInfos(configId).get(0);
        assertEquals("A", saved.title);
        assertEquals(new Point(200, 300), saved.origin);

        manager.hideOverlay(true);
        assertNull(manager.currentConfigView);
        assertTrue(manager.isViewAdded(manager.logoView));
    }

    private void tap(CurrentConfigView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doubleTapOpensPropertyWindowWhoseOkWritesTheKey() {
        // Job C3: a double tap on a key opens its property window; OK writes the style to the key
        manager.showPanel(false, -1, -1, -1, -1);
        CurrentConfigView view = manager.currentConfigView;
        view.addKey("A", 200, 300);
        view.bindings.get(0).touchStyle = 2;
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        FloatViewMappingKey key = view.keyViews.get("A");
        key.getLocationOnScreen(at);
        float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() / 2f;
        tap(view, MotionEvent.ACTION_DOWN, x, y);
        tap(view, MotionEvent.ACTION_UP, x, y);
        tap(view, MotionEvent.ACTION_DOWN, x, y);
        tap(view, MotionEvent.ACTION_UP, x, y);

        PropertyView property = manager.propertyView;
        assertTrue(manager.isViewAdded(property));
        ShadowLooper.idleMainLooper();
        // the style list's row for "release"
        property.selectList2Style(3);
        property.refreshContent();
        property.findViewById(com.miracletek.game.R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(manager.propertyView);
        assertFalse(manager.isViewAdded(property));
        assertEquals(3, view.bindings.get(0).touchStyle);
    }

    @Test
    public void keyPopupIsTheStuckWindowAndCombinationKeyOpensItsPicker() throws Exception {
        // Job C3: the editor's key popup (message 1001) is the stuck-key window; a placed
        // combination key opens the two-key picker, whose cancel drops the placeholder
        com.ixvivel.game.util.Device device = com.ixvivel.game.util.Device.getInstance();
        device.context = manager.context;
        device.configs = new com.google.gson.Gson().fromJson(new java.io.InputStreamReader(
                manager.context.getAssets().open("devices/config.json")), com.ixvivel.game.util.Device.DeviceConfig[].class);
        DeviceState.getInstance().deviceIndex = device.allocateEntry(0, "Mouse").id;
        manager.showPanel(false, -1, -1, -1, -1);
        CurrentConfigView view = manager.currentConfigView;
        view.addKey("A", 200, 300);
        view.pendingKey = "A";
        view.configManager.deviceState = new MouseConfig();
        view.configManager.deviceState.copyFrom(view.bindings.get(0));
        view.handler.sendEmptyMessage(1001);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isViewAdded(manager.infoView));
        manager.infoView.findViewById(com.miracletek.game.R.id.ll_up_down).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.bindings.get(0).stuckUpDown);

        view.addKey("combination", 400, 300);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.keyViews.get("combination").getLocationOnScreen(at);
        view.pendingKey = "combination";
        view.hasPendingUpdate = true;
        tap(view, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        KeyCombinationView picker = manager.combinationKeyView;
        assertTrue(manager.isViewAdded(picker));
        picker.findViewById(com.miracletek.game.R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isViewAdded(picker));
        assertFalse(view.keyViews.containsKey("combination"));
    }
}

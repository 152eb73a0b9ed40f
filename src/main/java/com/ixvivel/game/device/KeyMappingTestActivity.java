/*
 * Test screen where the user presses keys on one input device and sees the label each key maps to.
 * onCreate reads the device id and resets the device. It then shows four navigate keys when the
 * device reports MOUSE, or a small key set otherwise, and records each shown key name with its
 * button id in keyViews. After the first layout pass, positionKeys measures those buttons and the
 * joystick pad and sends their screen centers to the device as probe commands. The device reports
 * presses as HANDLE_ACTION broadcasts, which the receiver filters by device id and turns into text
 * on keyLabel.
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Shows the device's keys and the label of each key that is pressed.
public class KeyMappingTestActivity extends BaseActivity {
    /**
     * Device under test, or -1 when the intent carries no id. The setup in onCreate and the
     * broadcast filter both depend on it.
     */
    public int deviceId;
    /**
     * Raw map from key name (String) to button view id (Integer). Only keys that are shown are put
     * in, so only they are probed.
     */
    public final HashMap keyViews = new HashMap();
    /**
     * Shared by both layout listeners so that positionKeys runs on the first layout pass only.
     */
    public boolean needsPositioning = true;
    /**
     * Button whose text shows the label of the last pressed key.
     */
    public Button keyLabel;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            AppHelper.logChunked(action);
            // A broadcast without an action is ignored, since switching on a null String would
            // throw.
            if (action == null)
                return;
            switch (action) {
                case "com.ixvivel.input.api.action.HANDLE_ACTION":
                    handleLocalAction(intent);
                    break;
            }
        }

        private void handleLocalAction(Intent intent) {
            // A missing ACTION_NAME reads as 0 and has no effect; only code 23 is handled.
            int channel = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
            switch (channel) {
                case 23:
                    // Broadcasts for other devices are dropped. A missing DEV_ID reads as -1,
                    // which matches only when this screen also has no id.
                    final int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                    if (devId != deviceId)
                        return;
                    int keyCode = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                    Device devUtil = Device.getInstance();
                    Device.DeviceConfig devCfg = devUtil.findConfigByName(devUtil.getEntryName(devId));
                    // The key code becomes a label through the config found by the device's entry
                    // name. A code without a label shows a fixed placeholder text instead.
                    String keyName = devCfg.getLabel(keyCode);
                    if (keyName == null)
                        keyName = "(未支持)";
                    keyLabel.setText(keyName);
            }
        }
    };

    /**
     * Measures each key button and the joystick pad on screen and sends their centers to the
     * device. It stops as soon as any view reports a zero coordinate or size, so it must run after
     * layout; keys probed before that point stay probed.
     */
    public static void positionKeys(KeyMappingTestActivity act2) {
        final int[] loc = new int[2];
        final GameSettings prefs = GameSettings.getInstance();
        String quickKey = prefs.getQuickKeyName(-1);
        // HashMap iteration order is unspecified, so keys are probed in no fixed order.
        for (Object tt:act2.keyViews.keySet()) {
            MouseConfig key = new MouseConfig();
            key.title = (String)tt;
            Integer t = (Integer) act2.keyViews.get(key.title);
            if (t == null)
                continue;
            View view = act2.findViewById(t);
            view.getLocationOnScreen(loc);
            int width = view.getWidth();
            int height = view.getHeight();

            // Give up while any view has not been laid out yet.
            if (loc[0] == 0 || loc[1] == 0 || width == 0 || height == 0)
                return;
            // The probe point is the view's center in screen coordinates: loc (100, 400) with size
            // 80 x 60 gives (140, 430).
            key.origin = new Point(loc[0] + width / 2, loc[1] + height / 2);
            key.type = 0;
            key.flags = 0;
            // Only while the key matching the stored quick key name is probed is that preference
            // set to "NONE". The old name is written back right after the probe; other keys leave
            // it untouched.
            if (key.title.equals(quickKey))
                prefs.preferences.edit().putString("quick_key_name", "NONE").apply();
            GameConfig.sendProbeCommands(act2, key, 0, act2.deviceId);
            if (key.title.equals(quickKey))
                prefs.preferences.edit().putString("quick_key_name", quickKey).apply();
        }
        final Device devUtil = Device.getInstance();
        Device.DeviceConfig devCfg = devUtil.findConfigByName(devUtil.getEntryName(act2.deviceId));
        // The same support check that hid the joystick in onCreate decides whether it is probed
        // here.
        if (DeviceKeys.isKeySupported(devCfg, "JOYSTICK")) {
            // Setup joystick shape.
            MouseConfig joystick = new MouseConfig();
            joystick.title = "JOYSTICK";
            // Probe this touchkey.
            View view = act2.findViewById(R.id.joystick_bg);
            view.getLocationOnScreen(loc);
            int width = view.getWidth();
            int height = view.getHeight();
            // Give up while the view has not been laid out yet.
            if (loc[0] == 0 || loc[1] == 0 || width == 0 || height == 0)
                return;
            joystick.origin = new Point(loc[0] + width / 2, loc[1] + height / 2);
            // ratio counts dp upward from 1 until it covers half the pad width, so it is never
            // below 1.
            float ratio = 1.f;
            float ddp;
            // Find the smallest whole dp count that reaches half the view width.
            while ((ddp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ratio, act2.getResources().getDisplayMetrics())) < (width / 2.f)) {
                ratio += 1.f;
            }
            // The radius is twice that dp count. Example: at density 2.0 a 300 px pad has a 150 px
            // half width, the loop stops at ratio 75, and the radius becomes 150.
            joystick.radius = (int) (2.f * ratio);
            GameConfig.sendProbeCommands(act2, joystick, 0, act2.deviceId);
            DragView drag = act2.findViewById(R.id.btn_joystick);
            // The on-screen drag view gets the half width in pixels (150 in the example), not the
            // dp-based radius.
            drag.setRadius((width / 2.f));
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_mapping_test);
        // Read before any device command, because every later call uses this id.
        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        setupHomeButton();
        setTitle(R.string.device_keymapping_test);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit activity.
                onBackPressed();
            }
        });

        // Send reset command.
        DeviceInfo.getInstance().resetTouch(deviceId, "NONE");

        // The config is looked up by the device's entry name. Both layout branches and the
        // joystick check read it.
        final Device devUtil = Device.getInstance();
        Device.DeviceConfig devCfg = devUtil.findConfigByName(devUtil.getEntryName(deviceId));

        // Pick the key layout for this device.
        if (devCfg.isKeySupported("MOUSE")) {
            // With MOUSE support only the four navigate keys are shown and probed.
            View vg = findViewById(R.id.many_keys);
            vg.setVisibility(View.VISIBLE);

            // Send an empty mapping to the device.
            DeviceInfo.getInstance().writeMarkFrame(deviceId, new ArrayList<>(), (byte)2, (byte)23, (byte)0, new ArrayList<>(), (byte)0);

            // Setup Navigate keys.
            List<String> keys = devCfg.getNavigateKeyNames(0);
            // The navigate names are read by index 0 to 3 as up, down, left and right, so the list
            // must hold at least four names.
            Button btn = findViewById(R.id.btn_nav_up);
            keyViews.put(keys.get(0), btn.getId());
            btn.setText(DeviceKeys.getKeyLabel(devCfg, keys.get(0)));
            btn.setVisibility(View.VISIBLE);
            btn = findViewById(R.id.btn_nav_down);
            keyViews.put(keys.get(1), btn.getId());
            btn.setText(DeviceKeys.getKeyLabel(devCfg, keys.get(1)));
            btn.setVisibility(View.VISIBLE);
            btn = findViewById(R.id.btn_nav_left);
            keyViews.put(keys.get(2), btn.getId());
            btn.setText(DeviceKeys.getKeyLabel(devCfg, keys.get(2)));
            btn.setVisibility(View.VISIBLE);
            btn = findViewById(R.id.btn_nav_right);
            keyViews.put(keys.get(3), btn.getId());
            btn.setText(DeviceKeys.getKeyLabel(devCfg, keys.get(3)));
            btn.setVisibility(View.VISIBLE);

        } else {
            // Otherwise each of the seven buttons below is shown only when its key is supported
            // and not simulated. Hidden ones stay out of keyViews.
            View vg = findViewById(R.id.little_keys);
            vg.setVisibility(View.VISIBLE);
            Button btn;
            btn = findViewById(R.id.btn_lt);
            if (!DeviceKeys.isKeySupported(devCfg, "LT") || devCfg.isSimulated("LT")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("LT", R.id.btn_lt);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "LT"));
            }
            btn = findViewById(R.id.btn_lb);
            if (!DeviceKeys.isKeySupported(devCfg, "LB") || devCfg.isSimulated("LB")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("LB", R.id.btn_lb);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "LB"));
            }
            btn = findViewById(R.id.btn_a);
            if (!DeviceKeys.isKeySupported(devCfg, "A") || devCfg.isSimulated("A")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("A", R.id.btn_a);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "A"));
            }
            btn = findViewById(R.id.btn_b);
            if (!DeviceKeys.isKeySupported(devCfg, "B") || devCfg.isSimulated("B")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("B", R.id.btn_b);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "B"));
            }
            btn = findViewById(R.id.btn_h);
            if (!DeviceKeys.isKeySupported(devCfg, "H") || devCfg.isSimulated("H")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("H", R.id.btn_h);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "H"));
            }
            btn = findViewById(R.id.btn_m);
            if (!DeviceKeys.isKeySupported(devCfg, "M") || devCfg.isSimulated("M")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("M", R.id.btn_m);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "M"));
            }
            btn = findViewById(R.id.btn_ext1);
            if (!DeviceKeys.isKeySupported(devCfg, "EXT1") || devCfg.isSimulated("EXT1")) {
                btn.setVisibility(View.GONE);
            } else {
                keyViews.put("EXT1", R.id.btn_ext1);
                btn.setText(DeviceKeys.getKeyLabel(devCfg, "EXT1"));
            }
            // The navigate buttons are made INVISIBLE rather than GONE, so they keep their space
            // in the layout.
            btn = findViewById(R.id.btn_nav_up);
            btn.setVisibility(View.INVISIBLE);
            btn = findViewById(R.id.btn_nav_down);
            btn.setVisibility(View.INVISIBLE);
            btn = findViewById(R.id.btn_nav_left);
            btn.setVisibility(View.INVISIBLE);
            btn = findViewById(R.id.btn_nav_right);
            btn.setVisibility(View.INVISIBLE);
        }
        // The joystick pad is removed when unsupported, matching the check in positionKeys.
        if (!DeviceKeys.isKeySupported(devCfg, "JOYSTICK")) {
            View vw = findViewById(R.id.joystick);
            vw.setVisibility(View.GONE);
        }

        // Position the keys once the layout is done.
        final View manyKeys = findViewById(R.id.many_keys);
        // Both key groups get a listener, and each removes itself on its first call.
        // needsPositioning limits positionKeys to a single run across the two.
        manyKeys.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps later layout passes from calling back.
                manyKeys.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Execute us after UI layout is done...
                if (needsPositioning) {
                    positionKeys(KeyMappingTestActivity.this);
                    needsPositioning = false;
                }
            }
        });
        final View little = findViewById(R.id.little_keys);
        little.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                little.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Execute us after UI layout is done...
                if (needsPositioning) {
                    positionKeys(KeyMappingTestActivity.this);
                    needsPositioning = false;
                }
            }
        });

        // keyLabel is set before the receiver is registered, because handleLocalAction writes to
        // it.
        keyLabel = findViewById(R.id.btn_key);

        IntentFilter kFilter = new IntentFilter();
        kFilter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
        // Registered without a handler, so onReceive runs on the main thread and may touch views
        // directly.
        registerReceiver(keyReceiver, kFilter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(keyReceiver);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id used by the broadcast filter changes; the key layout and probes from
        // onCreate are not rebuilt.
        deviceId = intent.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
    }
}

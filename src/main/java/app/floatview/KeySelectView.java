/*
 * Floating picker that lists the keys of the current mapping config and lets the user choose one
 * as the stop key. The constructor inflates the layout and takes one snapshot of
 * WeaponDetectorClient's position, rotation, mode and ready state. onAttachedToWindow loads the
 * config's keys and filters them into keyItems. It then either reveals the matching fixed gamepad
 * tiles or, when a mouse is present, builds a five-column grid of text tiles. The next onLayout
 * sends the screen centre of each fixed tile once through GameConfig.sendProbeCommands. Per-key
 * listeners reach the private setStopKey, which copies the chosen entry into DeviceState and
 * updates OverlayManager.
 */
package app.floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import input.protocol.GamePackageRegistry;

import java.util.ArrayList;
import java.util.HashMap;

public final class KeySelectView extends RelativeLayout {
    public final Context context;
    /**
     * Both sizes come from the layout params declared in XML, not from a measured size.
     */
    public final int viewWidth;
    public final int viewHeight;
    public final DeviceState settings;
    /**
     * Holds the filtered keys; setStopKey looks a clicked key up here by title, so a click before
     * attach finds nothing.
     */
    public ArrayList<MouseConfig> keyItems = new ArrayList<>();
    public LinearLayout keySelectLayout;
    public RelativeLayout keyMouseLayout;
    /**
     * Holds the grid tiles added in mouse mode so that the next attach can remove them from
     * keyMouseLayout.
     */
    private final ArrayList<View> mouseKeyTiles = new ArrayList<>();
    /**
     * When false, the next onLayout reports the tile centres and then sets it back to true.
     */
    public boolean layoutDone = false;
    /**
     * These five device values are read once in the constructor and later handed unchanged to
     * showStopKey.
     */
    public int deviceX;
    public int deviceY;
    public int deviceRotation;
    public boolean deviceReady;
    public int deviceMode;

    public KeySelectView(Context context) {
        super(context);
        this.context = context;
        settings = DeviceState.getInstance();

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_fps_quick_select, this);
        final View fpsWindowLayout = findViewById(R.id.fps_quick_window_layout);
        viewWidth = fpsWindowLayout.getLayoutParams().width;
        viewHeight = fpsWindowLayout.getLayoutParams().height;

        final WeaponDetectorClient probeService = WeaponDetectorClient.getInstance();
        deviceX = probeService.x;
        deviceY = probeService.y;
        deviceRotation = probeService.rotation;
        deviceReady = probeService.isReady();
        deviceMode = probeService.mode;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new HideFloatClickListener());

        // Each fixed tile takes its label and colour from DeviceKeys and starts INVISIBLE. The
        // attach loop reveals a tile only if its key passed the filter, and a simulated key gets
        // 15sp text.
        final TextView aButton = findViewById(R.id.ic_a);
        aButton.setText(DeviceKeys.getKeyLabel(null, "A"));
        aButton.setTextColor(DeviceKeys.getColor(aButton.getCurrentTextColor(), null, "A"));
        aButton.setOnClickListener(new PadButtonAListener(this));
        aButton.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("A")) {
            aButton.setTextSize(15.0F);
        }

        final TextView bButton = findViewById(R.id.ic_b);
        bButton.setText(DeviceKeys.getKeyLabel(null, "B"));
        bButton.setTextColor(DeviceKeys.getColor(bButton.getCurrentTextColor(), null, "B"));
        bButton.setOnClickListener(new PadButtonBListener(this));
        bButton.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("B")) {
            bButton.setTextSize(15.0F);
        }

        final TextView lbButton = findViewById(R.id.ic_lb);
        lbButton.setText(DeviceKeys.getKeyLabel(null, "LB"));
        lbButton.setTextColor(DeviceKeys.getColor(lbButton.getCurrentTextColor(), null, "LB"));
        lbButton.setOnClickListener(new PadButtonLBListener(this));
        lbButton.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("LB")) {
            lbButton.setTextSize(15.0F);
        }

        final TextView ltButton = findViewById(R.id.ic_lt);
        ltButton.setText(DeviceKeys.getKeyLabel(null, "LT"));
        ltButton.setTextColor(DeviceKeys.getColor(ltButton.getCurrentTextColor(), null, "LT"));
        ltButton.setOnClickListener(new PadButtonLTListener(this));
        ltButton.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("LT")) {
            ltButton.setTextSize(15.0F);
        }

        // H has two tiles, this image and tv_h, and the attach loop shows only one of them.
        final ImageView hIconButton = findViewById(R.id.ic_h);
        hIconButton.setImageResource(R.drawable.logo);
        hIconButton.setOnClickListener(new HIconClickListener(this));
        hIconButton.setVisibility(INVISIBLE);

        final TextView hTextButton = findViewById(R.id.tv_h);
        hTextButton.setText(DeviceKeys.getKeyLabel(null, "H"));
        hTextButton.setTextColor(DeviceKeys.getColor(hTextButton.getCurrentTextColor(), null, "H"));
        hTextButton.setOnClickListener(new HKeyClickListener(this));
        hTextButton.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("H")) {
            hTextButton.setTextSize(15.0F);
        }

        final TextView mButton = findViewById(R.id.ic_m);
        mButton.setText(DeviceKeys.getKeyLabel(null, "M"));
        mButton.setTextColor(DeviceKeys.getColor(mButton.getCurrentTextColor(), null, "M"));
        mButton.setOnClickListener(new MKeyClickListener(this));
        mButton.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("M")) {
            mButton.setTextSize(15.0F);
        }

        final TextView ext1Button = findViewById(R.id.ic_ext1);
        ext1Button.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
        ext1Button.setTextColor(DeviceKeys.getColor(ext1Button.getCurrentTextColor(), null, "EXT1"));
        ext1Button.setOnClickListener(new Ext1KeyClickListener(this));
        ext1Button.setVisibility(INVISIBLE);
        if (DeviceKeys.isSimulated("EXT1")) {
            ext1Button.setTextSize(15.0F);
        } else {
            // A non-simulated EXT1 whose label is one or two characters gets 18sp text; a null or
            // longer label keeps the layout's size.
            String name = DeviceKeys.getKeyLabel(null, "EXT1");
            if (name != null && name.length() <= 2)
                ext1Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        keySelectLayout = findViewById(R.id.ll_key_select);
        keyMouseLayout = findViewById(R.id.rl_keymouse_key_select);
        // This removes the tiles of an earlier attach; without it, a re-attach would stack
        // duplicate tiles in the grid.
        for (View tile : mouseKeyTiles) keyMouseLayout.removeView(tile);
        mouseKeyTiles.clear();
        // Without a mouse, both containers keep their visibility from the layout.
        if (AppHelper.hasMouse()) {
            keySelectLayout.setVisibility(GONE);
            keyMouseLayout.setVisibility(VISIBLE);
        }

        final DeviceState settings = DeviceState.getInstance();
        final DbManager dbManager = DbManager.getInstance();
        // A negative result means no config was found, so assistKeys stays null and the no-key
        // message is shown.
        final int currentKeyNum = dbManager.resolveConfigId(settings.getConfigId(),
                settings.getDeviceName(),
                GameConfig.getInstance().currentName);
        ArrayList<MouseConfig> assistKeys = currentKeyNum < 0 ? null : dbManager.getKeyInfos(currentKeyNum);

        // In this branch keyItems and layoutDone are left as they were.
        if (assistKeys == null || assistKeys.size() == 0) {
            final View noKeyView = findViewById(R.id.no_key);
            noKeyView.setVisibility(VISIBLE);
        } else {
            keyItems = new ArrayList<>();
            // The quick key for this deviceIndex is left out of both passes, and so is JOYSTICK.
            final String quickKey = GameSettings.getInstance().getQuickKeyName(settings.deviceIndex);
            final int mode = GameConfig.getInstance().mode;
            for (int i = 0; i < assistKeys.size(); ++i) {
                final MouseConfig keyInfo = assistKeys.get(i);
                if ("JOYSTICK".equals(keyInfo.title) || (quickKey != null && quickKey.equals(keyInfo.title))) {
                    continue;
                }
                // Outside the LoL group a key needs type 0, touchStyle 0 or 1, and either fpsStyle
                // 1 or speed 1. For example, touchStyle 1 with fpsStyle 0 and speed 1 is kept,
                // while touchStyle 2 is dropped.
                if (GamePackageRegistry.isLolGroup(mode)) {
                    // Macro keys only
                    if (keyInfo.type != 2) continue;
                } else {
                    if (keyInfo.type != 0) continue;
                    if (!((keyInfo.touchStyle == 0 || keyInfo.touchStyle == 1)
                            && (keyInfo.fpsStyle == 1 || keyInfo.speed == 1))) continue;
                }
                keyItems.add(keyInfo);
            }
            // Nothing passed the filter: offer every key except the joystick and the quick key
            if (keyItems.size() == 0) {
                for (int i = 0; i < assistKeys.size(); ++i) {
                    final MouseConfig keyInfo = assistKeys.get(i);
                    if ("JOYSTICK".equals(keyInfo.title) || (quickKey != null && quickKey.equals(keyInfo.title))) {
                        continue;
                    }
                    keyItems.add(keyInfo);
                }
            }

            final TextView noKeyView = findViewById(R.id.no_key);
            // The message becomes visible only when the fallback pass is also empty, that is, when
            // every key was JOYSTICK or the quick key.
            noKeyView.setText(GamePackageRegistry.isLolGroup(mode) ? R.string.property_setting_no_macro_key : R.string.property_setting_no_assist_key);
            noKeyView.setVisibility(keyItems.size() == 0 ? VISIBLE : GONE);

            final int mouseKeyWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
            final int mouseKeyHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
            // The gap is half the width gained when a tile is pressed, and it is used both across
            // and down. For example, a width of 40 and a pressed width of 50 give a gap of 5 and a
            // step of 45.
            final int mouseKeyXpad = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;

            for (int i = 0; i < keyItems.size(); ++i) {
                final String keyName = keyItems.get(i).title;
                if (AppHelper.hasMouse()) {
                    final TextView textView = new TextView(context);
                    LayoutParams textViewLayoutParams = new LayoutParams(mouseKeyWidth, mouseKeyHeight);
                    textView.setLayoutParams(textViewLayoutParams);
                    textView.setText(DeviceKeys.getKeyLabel(null, keyName));
                    textView.setEnabled(true);
                    // setOnClickListener below makes the view clickable again, so taps still reach
                    // PadButtonClickListener.
                    textView.setClickable(false);
                    textView.setBackground(context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    textView.setTextColor(0xFF00FFFF);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setOnClickListener(new PadButtonClickListener(this, keyName));
                    keyMouseLayout.addView(textView);
                    mouseKeyTiles.add(textView);
                    // Grid of five keys per row
                    int row = i / 5;
                    int col = i % 5;
                    // For i = 7, row is 1 and col is 2, so x = 2·(width+gap) and y =
                    // 1·(height+gap).
                    textView.setX(col * (mouseKeyWidth + mouseKeyXpad));
                    textView.setY(row * (mouseKeyHeight + mouseKeyXpad));
                } else {
                    // Without a mouse, only the seven fixed names get a tile, and any other key
                    // title is not shown.
                    if (keyName.equals("A")) {
                        aButton.setVisibility(VISIBLE);
                    } else if (keyName.equals("B")) {
                        bButton.setVisibility(VISIBLE);
                    } else if (keyName.equals("LB")) {
                        lbButton.setVisibility(VISIBLE);
                    } else if (keyName.equals("LT")) {
                        ltButton.setVisibility(VISIBLE);
                    } else if (keyName.equals("M")) {
                        mButton.setVisibility(VISIBLE);
                    } else if (keyName.equals("H")) {
                        String hKeyText = DeviceKeys.getKeyLabel(null, "H");
                        // When H's label is "R", the logo image is shown in place of the text
                        // tile.
                        if ("R".equals(hKeyText)) {
                            hIconButton.setVisibility(VISIBLE);
                        } else {
                            hTextButton.setVisibility(VISIBLE);
                        }
                    } else if (keyName.equals("EXT1")) {
                        ext1Button.setVisibility(VISIBLE);
                    }
                }
            }
            // Clearing this makes the next onLayout report the positions of the newly revealed
            // tiles.
            layoutDone = false;
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Report the on-screen centre of each gamepad button once
        if (!layoutDone) {
            layoutDone = true;
            // The map covers every fixed tile, invisible ones included, and for H it uses the
            // image tile, not tv_h. HashMap order is unspecified, so the order of the probe
            // commands can vary.
            HashMap<String, Integer> idMap = new HashMap<>();
            idMap.put("LT", R.id.ic_lt);
            idMap.put("LB", R.id.ic_lb);
            idMap.put("A", R.id.ic_a);
            idMap.put("B", R.id.ic_b);
            idMap.put("H", R.id.ic_h);
            idMap.put("M", R.id.ic_m);
            idMap.put("EXT1", R.id.ic_ext1);
            int[] location  = new int[2];
            for (String key : idMap.keySet()) {
                MouseConfig keyInfo = new MouseConfig();
                keyInfo.title = key;
                Integer id = idMap.get(key);
                if (id != null) {
                    View view = findViewById(id);
                    view.getLocationOnScreen(location);
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // The centre is the screen location plus half the size. For example, a tile at
                    // (100,200) sized 60×40 reports (130,220).
                    keyInfo.origin = new Point(location[0] + width / 2, location[1] + height / 2);
                    int deviceIndex = settings.deviceIndex;
                    GameConfig.sendProbeCommands(context, keyInfo, 0, deviceIndex);
                }
            }
        }
    }

    /**
     * The method returns early when DeviceKeys reports the key as unsupported. Otherwise it acts
     * on the first keyItems entry whose title matches, and it does nothing when no entry matches.
     * On a match it creates deviceState if it is null, copies the entry into it, clears or shows
     * the stop key depending on the mode group, and turns auto-pause off.
     */
    private void setStopKey(String key) {
        if (!DeviceKeys.isKeySupported(null, key)) {
            return;
        }
        for (int i = 0; i < keyItems.size(); ++i) {
            final MouseConfig item = keyItems.get(i);
            if (key.equals(item.title)) {
                if (settings.deviceState == null) settings.deviceState = new MouseConfig();
                settings.deviceState.copyFrom(item);
                if (GamePackageRegistry.isLolGroup(GameConfig.getInstance().mode)) {
                    OverlayManager.getInstance().clearStopKey();
                } else {
                    OverlayManager.getInstance().showStopKey(deviceReady, deviceX, deviceY, deviceRotation, deviceMode);
                }
                OverlayManager.getInstance().setAutoPause(false);
                break;
            }
        }
    }

    /**
     * Static bridge that lets the click listeners reach the private setStopKey.
     */
    public static void selectStopKey(KeySelectView view, String key) {
        view.setStopKey(key);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }
}

/*
 * Builds the floating property panel for a joystick mapping and binds its controls to fields of
 * the shared DeviceState's device config (gameState.deviceState), so each change is written as
 * soon as it is made. The constructor inflates the layout, clamps out-of-range stored values, sets
 * the seek bars, plus/minus buttons and option checks from those fields, and wires listeners that
 * keep each bar, its number and its field in step. Two stop keys are chosen through one shared
 * picker, and keyTarget decides which of them a pick fills; the picker's form depends on whether a
 * mouse is present and on the simple-mapping setting. In simple-mapping mode keys arrive through
 * an input broadcast registered while the view is attached. OK sends a result broadcast, Cancel
 * sets deviceState to null, and both remove the panel from OverlayManager.
 */
package app.floatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui2.ViewUtils;
import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import java.util.List;

public final class JoystickPropertyView extends RelativeLayout {
    /**
     * Both sizes come from the root's declared LayoutParams rather than from measurement, so they
     * can be the MATCH_PARENT or WRAP_CONTENT constants if the layout declares those.
     */
    public final int viewHeight;
    public final int viewWidth;
    /**
     * Singleton whose deviceState holds the joystick settings this panel edits; listeners
     * dereference it at click time, so they follow whatever object it points to then.
     */
    public final DeviceState gameState;
    public final Context context;
    public final TextView stopKeyValue;
    /**
     * Captured before any key colour is applied; it is the base colour that DeviceKeys.getColor
     * derives from for both stop-key labels.
     */
    public final int stopKeyDefaultColor;
    public final ImageView stopKeyIcon;
    public final TextView addStopKey;
    public final TextView navMouseStopKeyValue;
    public final ImageView navMouseStopKeyIcon;
    public final TextView addNavMouseStopKey;
    /**
     * Both radius bounds are in dp, rounded to the nearest integer, and they bound the radius bar
     * and its buttons.
     */
    public final int maxRadius;
    public final int minRadius;
    public final TextView radiusValue;
    public final SeekBar radiusSeekBar;
    public final TextView valueText2;
    public final SeekBar seekBar2;
    public final TextView percentValue3;
    public final SeekBar percentSeekBar3;
    public final TextView percentValue4;
    public final SeekBar percentSeekBar4;
    public final TextView durationValue5;
    public final SeekBar durationSeekBar5;
    public final TextView valueText6;
    public final SeekBar seekBar6;
    /**
     * Holds the generated key buttons, used only with a mouse when simple mapping is off.
     */
    public final RelativeLayout keyMouseKeyGrid;
    /**
     * Not final because simple-mapping mode with a mouse swaps in a second grid; every listener
     * reads the field at click time, so it acts on whichever grid is current.
     */
    public RelativeLayout stopKeyGrid;
    public TextView titleText;
    /**
     * Set only with a mouse and simple mapping on; otherwise these stay null, which keyReceiver
     * and the add buttons check before use.
     */
    public TextView keyText;
    public TextView hintText;
    /**
     * 0 sends a pick to joystickStopKey, 1 to joystickNavigateByMouseStopKey; it is set by
     * whichever add button opened the picker.
     */
    public int keyTarget = 0;
    /**
     * Key name chosen through keyReceiver but not yet applied; null means nothing usable has been
     * picked.
     */
    public String pendingKey = null;
    /**
     * Guards against registering keyReceiver twice and against unregistering it when it was never
     * registered.
     */
    public boolean receiverRegistered;
    /**
     * Fills the simple-mode picker from input broadcasts: each guard below returns early, and only
     * a key that passes them all becomes pendingKey, shown in keyText until the picker's OK
     * applies it.
     */
    public final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                return;
            }
            // Events that arrive while the picker is hidden are ignored, so key presses during
            // normal play do not change pendingKey.
            if (JoystickPropertyView.this.stopKeyGrid.getVisibility() != VISIBLE) {
                return;
            }
            // The pressed-key picker exists only with a mouse; without it there is nothing to fill.
            if (keyText == null || hintText == null) {
                return;
            }
            int actionName = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
            // Only action code 23 is handled; other codes carried by the same broadcast action are
            // ignored.
            if (actionName != 23) {
                return;
            }
            // A missing device extra gives -1, which is rejected unless deviceIndex is also -1.
            int deviceId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
            int configId = DeviceState.getInstance().deviceIndex;
            if (deviceId != configId) {
                return;
            }
            Device device = Device.getInstance();
            // The raw key code becomes a label and a name through the config looked up by the
            // device's entry name; a code with no label is dropped below.
            Device.DeviceConfig deviceConfig = device.findConfigByName(device.getEntryName(deviceId));
            int key = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
            String newKeyLabel = deviceConfig.getLabel(key);
            String newKeyName = deviceConfig.getName(key);
            if (newKeyLabel == null) {
                return;
            }

            // M1 counts only when pressed twice within 200 ms: a first press, or one more than 200
            // ms after the stored time, just records the time and returns. Example: presses at
            // 1000 and 1150 ms differ by 150, so the second is accepted. Any other key resets the
            // timer to 0.
            if ("M1".equals(newKeyName)) {
                if (lastM1Press == 0 || (System.currentTimeMillis() - lastM1Press) > 200) {
                    lastM1Press = System.currentTimeMillis();
                    return;
                }
            } else {
                lastM1Press = 0;
            }

            // Navigate keys and the wheel are refused: pendingKey is cleared so the picker's OK
            // only closes it, and the hint shows the reason.
            if (DeviceKeys.isNavigate(gameState.configIndex, newKeyName)) {
                pendingKey = null;
                keyText.setText("");
                hintText.setText(R.string.navigatekey_disable);
                return;
            }

            if ("WHEEL".equals(newKeyName) || "WHEELUP".equals(newKeyName) || "WHEELDOWN".equals(newKeyName)) {
                pendingKey = null;
                keyText.setText("");
                hintText.setText(R.string.wheel_disable);
                return;
            }

            // An accepted key is held here and applied only when the picker's OK is tapped.
            pendingKey = newKeyName;
            keyText.setText(newKeyLabel);
            hintText.setText("");
        }
    };
    /**
     * Time in ms of the last M1 press that was held back; 0 means no first press is waiting.
     */
    public long lastM1Press = 0;

    /**
     * The constructor reads and clamps fields of gameState.deviceState, so that object must be
     * non-null when the panel is built; Cancel sets it to null, so something must set it again
     * before the next panel is created.
     */
    public JoystickPropertyView(Context context) {
        super(context);

        this.context = context;

        gameState = DeviceState.getInstance();

        // Inflating into this view must come first, because every findViewById below searches the
        // inflated tree.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_tool_joystick, this);

        View view = findViewById(R.id.joystick_window_layout);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        // Largest radius in dp that keeps the ball inside the mapping area: half the area minus
        // half the ball, divided by density and rounded. Example: an area of 400 px, a ball of 80
        // px and density 2 give (200 - 40) / 2 + 0.5 = 80.5, so 80.
        maxRadius = (int) (((JoystickMappingView.getAreaSize() / 2) - (context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_ball_width) / 2)) / context.getResources().getDisplayMetrics().density + 0.5f);

        // Smallest radius in dp: half the icon width (integer division), divided by density and
        // rounded. Example: 60 px at density 2 gives 30 / 2 + 0.5 = 15.5, so 15.
        minRadius = (int) (context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_icon_width) / 2 / context.getResources().getDisplayMetrics().density + 0.5f);

        // cancel
        TextView cancelText = findViewById(R.id.tv_cancel);
        // Cancel removes the panel if OverlayManager still holds it, then sets deviceState to
        // null; values already written while the panel was open are not restored here.
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayManager miniInfoView = OverlayManager.miniInfoView();
                final JoystickPropertyView joystickView = miniInfoView.joystickView;
                if (joystickView != null) {
                    miniInfoView.removeView(joystickView);
                    miniInfoView.joystickView = null;
                }
                gameState.deviceState = null;
            }
        });

        // ok
        TextView okText = findViewById(R.id.tv_ok);
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK writes no settings itself, because the controls have already written them to
                // deviceState; it only broadcasts the result action and removes the panel.
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyJoystick.result");
                context.sendBroadcast(intent);
                OverlayManager miniInfoView = OverlayManager.miniInfoView();
                final JoystickPropertyView joystickView = miniInfoView.joystickView;
                if (joystickView != null) {
                    miniInfoView.removeView(joystickView);
                    miniInfoView.joystickView = null;
                }
            }
        });

        // Default picker and its title; with a mouse and simple mapping both are replaced below by
        // the second grid's views.
        stopKeyGrid = findViewById(R.id.rl_stopkey_grid);
        titleText = stopKeyGrid.findViewById(R.id.tv_title);

        LinearLayout keySelectLayout = findViewById(R.id.ll_key_select);
        LinearLayout keyMouseSelectLayout = findViewById(R.id.ll_keymouse_key_select);
        keyMouseKeyGrid = findViewById(R.id.rl_keymouse_key_grid);
        // Picker form: with a mouse and simple mapping, a second grid whose key keyReceiver fills;
        // with a mouse otherwise, a grid of buttons built from the device config's key names;
        // without a mouse, the fixed grid stays and the navigate-steps row is hidden.
        if (AppHelper.hasMouse()) {
            if (GameSettings.getInstance().isSimpleMappingKey()) {
                stopKeyGrid = findViewById(R.id.rl_stopkey_grid2);
                keyText = stopKeyGrid.findViewById(R.id.tv_key);
                hintText = stopKeyGrid.findViewById(R.id.tv_hint);
                titleText = stopKeyGrid.findViewById(R.id.tv_title);

                View cancel = stopKeyGrid.findViewById(R.id.tv_cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing keeps pendingKey; the add buttons clear it before the picker is
                        // shown again.
                        stopKeyGrid.setVisibility(GONE);
                    }
                });
                View ok = stopKeyGrid.findViewById(R.id.tv_ok);
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK with nothing picked only closes the picker.
                        if (TextUtils.isEmpty(pendingKey)) {
                            stopKeyGrid.setVisibility(GONE);
                            return;
                        }
                        // The setter that receives the pick also hides the picker and updates its
                        // row.
                        if (keyTarget == 1) {
                            applyNavigateByMouseStopKey(JoystickPropertyView.this, pendingKey);
                        } else {
                            applyStopKey(JoystickPropertyView.this, pendingKey);
                        }
                    }
                });
            } else {
                // Replaces the fixed key buttons with the generated grid.
                keySelectLayout.setVisibility(GONE);
                keyMouseSelectLayout.setVisibility(VISIBLE);
                int keyWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                int keyHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
                // Twelve columns in landscape; the real display size, system bars included,
                // decides orientation, and portrait uses 12 * 2 / 3 = 8.
                int columnNum = 12;
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                if (dm.widthPixels < dm.heightPixels) {
                    columnNum = 12 * 2 / 3;//8
                }
                List<String> keyNames = DeviceState.getInstance().getDeviceConfig().getKeyNames();
                int color = context.getResources().getColor(R.color.color_gray_80);
                // The gap between buttons is half the difference between the pressed and normal
                // icon widths; for example 60 and 50 px give 5 px.
                int space = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                space = space / 2;

                // Positions use mapNum, which also counts the skipped JOYSTICK and NONE entries,
                // so each skipped name leaves an empty cell.
                for (int mapNum = 0; mapNum < keyNames.size(); mapNum++) {
                    String keyName = keyNames.get(mapNum);
                    if ("JOYSTICK".equals(keyName) || "NONE".equals(keyName))
                        continue;
                    TextView button = new TextView(JoystickPropertyView.this.context);
                    LayoutParams layoutParams = new LayoutParams(keyWidth, keyHeight);
                    button.setLayoutParams(layoutParams);
                    button.setText(DeviceKeys.getKeyLabel(null, keyName));
                    button.setHint(keyNames.get(mapNum));
                    // Navigate keys, MOUSE and the wheel are shown grey and disabled, the same
                    // keys keyReceiver refuses, so they cannot become stop keys.
                    if (DeviceKeys.isNavigate(gameState.configIndex, keyNames.get(mapNum))
                            || "MOUSE".equals(keyName) || "WHEEL".equals(keyName) || "WHEELUP".equals(keyName) || "WHEELDOWN".equals(keyName)) {
                        button.setEnabled(false);
                        button.setTextColor(color);
                    } else {
                        button.setEnabled(true);
                        button.setTextColor(Color.CYAN);
                    }
                    button.setBackground(JoystickPropertyView.this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    button.setGravity(Gravity.CENTER);
                    button.setTypeface(null, Typeface.BOLD);
                    // keyName is declared inside the loop body, so each button applies its own
                    // key.
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (keyTarget == 1) {
                                applyNavigateByMouseStopKey(JoystickPropertyView.this, keyName);
                            } else {
                                applyStopKey(JoystickPropertyView.this, keyName);
                            }
                        }
                    });
                    keyMouseKeyGrid.addView(button);
                    // Example with 8 columns: mapNum 10 is column 2, row 1, placed at x = 2 ×
                    // (keyWidth + space) and y = keyHeight + space.
                    int heng = mapNum % columnNum;
                    int shu = mapNum / columnNum;
                    button.setX((keyWidth + space) * heng);
                    button.setY((keyHeight + space) * shu);
                }
            }

        } else {
            final View navagateStepsLayout = findViewById(R.id.layout_nav_steps);
            navagateStepsLayout.setVisibility(GONE);
        }

        // The fixed key buttons call setStopKey whatever keyTarget is, so they always set
        // joystickStopKey.
        TextView icA = findViewById(R.id.ic_a);
        icA.setText(DeviceKeys.getKeyLabel(null, "A"));
        icA.setTextColor(DeviceKeys.getColor(icA.getCurrentTextColor(), null, "A"));
        icA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("A");
            }
        });
        TextView icB = findViewById(R.id.ic_b);
        icB.setText(DeviceKeys.getKeyLabel(null, "B"));
        icB.setTextColor(DeviceKeys.getColor(icB.getCurrentTextColor(), null, "B"));
        icB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("B");
            }
        });
        TextView icLB = findViewById(R.id.ic_lb);
        icLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
        icLB.setTextColor(DeviceKeys.getColor(icLB.getCurrentTextColor(), null, "LB"));
        icLB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("LB");
            }
        });
        TextView icLT = findViewById(R.id.ic_lt);
        icLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
        icLT.setTextColor(DeviceKeys.getColor(icLT.getCurrentTextColor(), null, "LT"));
        icLT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("LT");
            }
        });
        // H is shown as the logo image instead of a text label.
        ImageView icH = findViewById(R.id.ic_h);
        icH.setImageResource(R.drawable.logo);
        icH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("H");
            }
        });
        TextView icM = findViewById(R.id.ic_m);
        icM.setText(DeviceKeys.getKeyLabel(null, "M"));
        icM.setTextColor(DeviceKeys.getColor(icM.getCurrentTextColor(), null, "M"));
        icM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("M");
            }
        });
        TextView icExt1 = findViewById(R.id.ic_ext1);
        icExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
        icExt1.setTextColor(DeviceKeys.getColor(icExt1.getCurrentTextColor(), null, "EXT1"));
        icExt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopKey("EXT1");
            }
        });
        // Hides whichever grid stopKeyGrid points to when tapped, which is the second grid in
        // simple-mapping mode.
        TextView cancelText1 = findViewById(R.id.btn_cancel);
        cancelText1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopKeyGrid.setVisibility(GONE);
            }
        });

        stopKeyValue = findViewById(R.id.value_stop_key);
        stopKeyDefaultColor = stopKeyValue.getCurrentTextColor();
        stopKeyIcon = findViewById(R.id.value_stop_key_icon);
        addStopKey = findViewById(R.id.add_stop_key);
        // The button text serves as state: with the add string it opens the picker, with the
        // delete string it clears the stop key. Each path that sets or clears a key switches this
        // text, so the two must stay in step.
        addStopKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyTarget = 0;
                titleText.setText(R.string.property_setting_joystick_key_change_radius_edit);
                String text = addStopKey.getText().toString();
                if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_add, text)) {
                    // With simple mapping on, the last pick and hint are cleared so that a stale
                    // pendingKey cannot be applied by OK; hasMouse is checked because keyText
                    // exists only then.
                    if (AppHelper.hasMouse() && GameSettings.getInstance().isSimpleMappingKey()) {
                        pendingKey = null;
                        keyText.setText("");
                        hintText.setText("");
                    }
                    stopKeyGrid.setVisibility(VISIBLE);
                } else if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_delete, text)) {
                    stopKeyValue.setVisibility(GONE);
                    stopKeyIcon.setVisibility(GONE);
                    addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
                    // Clearing the key sets the field to null, which is the state the initial
                    // display below treats as having no stop key.
                    gameState.deviceState.joystickStopKey = null;
                }
            }
        });
        // The saved stop key is drawn by the same rules setStopKey uses: H without mouse support
        // shows the logo icon, and any other key shows its coloured label.
        String deviceValue = gameState.deviceState.joystickStopKey;
        if (deviceValue != null) {
            if ("H".equals(deviceValue)) {
                if (!DeviceState.getInstance().isMouseSupported()) {
                    stopKeyIcon.setImageResource(R.drawable.logo);
                    stopKeyIcon.setVisibility(VISIBLE);
                } else {
                    stopKeyValue.setText(DeviceKeys.getKeyLabel(null, deviceValue));
                    stopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyDefaultColor, null, deviceValue));
                    stopKeyValue.setVisibility(VISIBLE);
                }
            } else {
                stopKeyValue.setText(DeviceKeys.getKeyLabel(null, deviceValue));
                stopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyDefaultColor, null, deviceValue));
                stopKeyValue.setVisibility(VISIBLE);
            }
            addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            stopKeyValue.setVisibility(GONE);
            stopKeyIcon.setVisibility(GONE);
            addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }

        navMouseStopKeyValue = findViewById(R.id.value_navigate_by_mouse_stop_key);
        navMouseStopKeyIcon = findViewById(R.id.value_navigate_by_mouse_stop_key_icon);
        addNavMouseStopKey = findViewById(R.id.add_navigate_by_mouse_stop_key);
        // Mirrors the stop-key add button but sets keyTarget to 1 and edits
        // joystickNavigateByMouseStopKey.
        addNavMouseStopKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyTarget = 1;
                titleText.setText(R.string.navigate_by_mouse_stop_key_hint);
                String text = addNavMouseStopKey.getText().toString();
                if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_add, text)) {
                    if (AppHelper.hasMouse() && GameSettings.getInstance().isSimpleMappingKey()) {
                        pendingKey = null;
                        keyText.setText("");
                        hintText.setText("");
                    }
                    stopKeyGrid.setVisibility(VISIBLE);
                } else if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_delete, text)) {
                    navMouseStopKeyValue.setVisibility(GONE);
                    navMouseStopKeyIcon.setVisibility(GONE);
                    addNavMouseStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
                    gameState.deviceState.joystickNavigateByMouseStopKey = null;
                }
            }
        });
        // Draws the saved navigate-by-mouse stop key with the same rules as the stop key above,
        // using the same base colour.
        deviceValue = gameState.deviceState.joystickNavigateByMouseStopKey;
        if (deviceValue != null) {
            if ("H".equals(deviceValue)) {
                if (!DeviceState.getInstance().isMouseSupported()) {
                    navMouseStopKeyIcon.setImageResource(R.drawable.logo);
                    navMouseStopKeyIcon.setVisibility(VISIBLE);
                } else {
                    navMouseStopKeyValue.setText(DeviceKeys.getKeyLabel(null, deviceValue));
                    navMouseStopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyDefaultColor, null, deviceValue));
                    navMouseStopKeyValue.setVisibility(VISIBLE);
                }
            } else {
                navMouseStopKeyValue.setText(DeviceKeys.getKeyLabel(null, deviceValue));
                navMouseStopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyDefaultColor, null, deviceValue));
                navMouseStopKeyValue.setVisibility(VISIBLE);
            }
            addNavMouseStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            navMouseStopKeyValue.setVisibility(GONE);
            navMouseStopKeyIcon.setVisibility(GONE);
            addNavMouseStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }

        radiusValue = findViewById(R.id.value_1);
        MouseConfig mouseConfig = gameState.deviceState;
        int radius = mouseConfig.joystickRadius;
        // A saved radius outside [minRadius, maxRadius] is clamped to the nearer bound before the
        // label and bar read it.
        if (radius < minRadius) {
            mouseConfig.joystickRadius = minRadius;
        }
        if (radius > maxRadius) {
            mouseConfig.joystickRadius = maxRadius;
        }
        radiusValue.setText(String.valueOf(mouseConfig.joystickRadius));
        radiusSeekBar = findViewById(R.id.seekbar_1);
        radiusSeekBar.setMax(maxRadius);
        // SeekBar.setMin exists only from API 26; below that the bar can still reach 0, so
        // onProgressChanged raises low values to minRadius.
        if (Build.VERSION.SDK_INT >= 26) {
            radiusSeekBar.setMin(minRadius);
        }
        // The listener is attached after this setProgress, so setting the initial position does
        // not call it.
        radiusSeekBar.setProgress(gameState.deviceState.joystickRadius);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the lower bound needs checking here, because setMax already caps progress
                // at maxRadius.
                if (progress < minRadius) {
                    progress = minRadius;
                }
                gameState.deviceState.joystickRadius = progress;
                radiusValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button minus1 = findViewById(R.id.btn_minus_1);
        minus1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons step the stored radius by one within the same bounds; setProgress
                // also fires the listener, which writes the same value again.
                int value = gameState.deviceState.joystickRadius;
                value--;
                if (value < minRadius) {
                    value = minRadius;
                }
                radiusSeekBar.setProgress(value);
                radiusValue.setText(String.valueOf(value));
                gameState.deviceState.joystickRadius = value;
            }
        });
        Button plus1 = findViewById(R.id.btn_plus_1);
        plus1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = gameState.deviceState.joystickRadius;
                value++;
                if (value > maxRadius) {
                    value = maxRadius;
                }
                radiusSeekBar.setProgress(value);
                radiusValue.setText(String.valueOf(value));
                gameState.deviceState.joystickRadius = value;
            }
        });
        valueText2 = findViewById(R.id.value_2);
        mouseConfig = gameState.deviceState;
        int intensity = mouseConfig.joystickDelayTime;
        // A stored delay outside 0–250 is reset to 250, the bar's maximum.
        if (intensity < 0 || intensity > 250) {
            mouseConfig.joystickDelayTime = 250;
        }
        valueText2.setText(String.valueOf(mouseConfig.joystickDelayTime));
        seekBar2 = findViewById(R.id.seekbar_2);
        seekBar2.setMax(250);
        seekBar2.setProgress(gameState.deviceState.joystickDelayTime);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gameState.deviceState.joystickDelayTime = progress;
                valueText2.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button minus2 = findViewById(R.id.btn_minus_2);
        minus2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons step by one within 0–250, the bar's range, writing through both the
                // bar and the field.
                int progress = gameState.deviceState.joystickDelayTime;
                progress--;
                if (progress < 0) {
                    progress = 0;
                }
                seekBar2.setProgress(progress);
                valueText2.setText(String.valueOf(progress));
                gameState.deviceState.joystickDelayTime = progress;
            }
        });
        Button plus2 = findViewById(R.id.btn_plus_2);
        plus2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickDelayTime;
                progress++;
                if (progress > 250) {
                    progress = 250;
                }
                seekBar2.setProgress(progress);
                valueText2.setText(String.valueOf(progress));
                gameState.deviceState.joystickDelayTime = progress;
            }
        });

        percentValue3 = findViewById(R.id.value_3);
        mouseConfig = gameState.deviceState;
        int percent = mouseConfig.joystickRadiusPercent;
        // A percentage outside 0–100 is reset to 100; the label appends a percent sign.
        if (percent < 0 || percent > 100) {
            mouseConfig.joystickRadiusPercent = 100;
        }
        percentValue3.setText(gameState.deviceState.joystickRadiusPercent + "%");
        percentSeekBar3 = findViewById(R.id.seekbar_3);
        percentSeekBar3.setMax(100);
        percentSeekBar3.setProgress(gameState.deviceState.joystickRadiusPercent);
        percentSeekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gameState.deviceState.joystickRadiusPercent = progress;
                percentValue3.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button minus3 = findViewById(R.id.btn_minus_3);
        minus3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickRadiusPercent;
                progress--;
                if (progress < 0) {
                    progress = 0;
                }
                percentSeekBar3.setProgress(progress);
                percentValue3.setText(progress + "%");
                gameState.deviceState.joystickRadiusPercent = progress;
            }
        });
        Button plus3 = findViewById(R.id.btn_plus_3);
        plus3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickRadiusPercent;
                progress++;
                if (progress > 100) {
                    progress = 100;
                }
                percentSeekBar3.setProgress(progress);
                percentValue3.setText(progress + "%");
                gameState.deviceState.joystickRadiusPercent = progress;
            }
        });

        percentValue4 = findViewById(R.id.value_4);
        mouseConfig = gameState.deviceState;
        int percentB = mouseConfig.joystickSwitchPercent;
        // This percentage allows up to 200, and an out-of-range value resets to 100 rather than to
        // a bound; for example 250 becomes 100.
        if (percentB < 0 || percentB > 200) {
            mouseConfig.joystickSwitchPercent = 100;
        }
        percentValue4.setText(gameState.deviceState.joystickSwitchPercent + "%");
        percentSeekBar4 = findViewById(R.id.seekbar_4);
        percentSeekBar4.setMax(200);
        percentSeekBar4.setProgress(gameState.deviceState.joystickSwitchPercent);
        percentSeekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gameState.deviceState.joystickSwitchPercent = progress;
                percentValue4.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button minus4 = findViewById(R.id.btn_minus_4);
        minus4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickSwitchPercent;
                progress--;
                if (progress < 0) {
                    progress = 0;
                }
                percentSeekBar4.setProgress(progress);
                percentValue4.setText(progress + "%");
                gameState.deviceState.joystickSwitchPercent = progress;
            }
        });
        Button plus4 = findViewById(R.id.btn_plus_4);
        plus4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickSwitchPercent;
                progress++;
                if (progress > 200) {
                    progress = 200;
                }
                percentSeekBar4.setProgress(progress);
                percentValue4.setText(progress + "%");
                gameState.deviceState.joystickSwitchPercent = progress;
            }
        });


        durationValue5 = findViewById(R.id.value_5);
        mouseConfig = gameState.deviceState;
        int durationMs = mouseConfig.joystickNavigateByMouseLasting;
        // A duration outside 0–2000 is reset to 750; the label shows the bare number.
        if (durationMs < 0 || durationMs > 2000) {
            mouseConfig.joystickNavigateByMouseLasting = 750;
        }
        durationValue5.setText(String.valueOf(mouseConfig.joystickNavigateByMouseLasting));
        durationSeekBar5 = findViewById(R.id.seekbar_5);
        durationSeekBar5.setMax(2000);
        durationSeekBar5.setProgress(gameState.deviceState.joystickNavigateByMouseLasting);
        durationSeekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gameState.deviceState.joystickNavigateByMouseLasting = progress;
                durationValue5.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button minus5 = findViewById(R.id.btn_minus_5);
        minus5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickNavigateByMouseLasting;
                progress--;
                if (progress < 0) {
                    progress = 0;
                }
                durationSeekBar5.setProgress(progress);
                durationValue5.setText(String.valueOf(progress));
                gameState.deviceState.joystickNavigateByMouseLasting = progress;
            }
        });
        Button plus5 = findViewById(R.id.btn_plus_5);
        plus5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickNavigateByMouseLasting;
                progress++;
                if (progress > 2000) {
                    progress = 2000;
                }
                durationSeekBar5.setProgress(progress);
                durationValue5.setText(String.valueOf(progress));
                gameState.deviceState.joystickNavigateByMouseLasting = progress;
            }
        });
        valueText6 = findViewById(R.id.value_6);
        mouseConfig = gameState.deviceState;
        int alpha = mouseConfig.joystickNavigateSteps;
        // A step count outside 0–255 is reset to 0, and the bar's maximum is 255.
        if (alpha < 0 || alpha > 255) {
            mouseConfig.joystickNavigateSteps = 0;
        }
        valueText6.setText(String.valueOf(mouseConfig.joystickNavigateSteps));
        seekBar6 = findViewById(R.id.seekbar_6);
        seekBar6.setMax(255);
        seekBar6.setProgress(gameState.deviceState.joystickNavigateSteps);
        seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gameState.deviceState.joystickNavigateSteps = progress;
                valueText6.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button minus6 = findViewById(R.id.btn_minus_6);
        minus6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = gameState.deviceState.joystickNavigateSteps;
                progress--;
                if (progress < 0) {
                    progress = 0;
                }
                seekBar6.setProgress(progress);
                valueText6.setText(String.valueOf(progress));
                gameState.deviceState.joystickNavigateSteps = progress;
            }
        });
        Button plus6 = findViewById(R.id.btn_plus_6);
        plus6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same step-and-clamp pattern as the other plus and minus pairs, bounded
                // to 0–255.
                int progress = gameState.deviceState.joystickNavigateSteps;
                progress++;
                if (progress > 255) {
                    progress = 255;
                }
                seekBar6.setProgress(progress);
                valueText6.setText(String.valueOf(progress));
                gameState.deviceState.joystickNavigateSteps = progress;
            }
        });

        // The three navigate-mode options share one checked and one unchecked drawable, and each
        // listener owns the switch to its own mode value.
        final View navigateModeAniLayout = findViewById(R.id.ll_checkbox_navigate_mode_mouse_ani);
        final Drawable checkedDrawable = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        final Drawable uncheckedDrawable = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
        final TextView wasdText = findViewById(R.id.navigate_mode_wasd);
        final TextView arrowText = findViewById(R.id.navigate_mode_arrow);
        final TextView mouseText = findViewById(R.id.navigate_mode_mouse);
        // WasdModeClickListener takes the checked drawable first while the other two take the
        // unchecked one first, so the argument order differs between these lines to match each
        // constructor.
        wasdText.setOnClickListener(new WasdModeClickListener(checkedDrawable, uncheckedDrawable, navigateModeAniLayout, wasdText, arrowText, mouseText, this));
        arrowText.setOnClickListener(new ArrowModeClickListener(uncheckedDrawable, checkedDrawable, navigateModeAniLayout, wasdText, arrowText, mouseText, this));
        mouseText.setOnClickListener(new MouseModeClickListener(uncheckedDrawable, checkedDrawable, navigateModeAniLayout, wasdText, arrowText, mouseText, this));
        // Modes 0, 1 and 2 check wasd, arrow and mouse; any other value leaves all three unchecked
        // until one is tapped.
        int navigateMode = gameState.deviceState.joystickNavigateMode;
        wasdText.setCompoundDrawablesWithIntrinsicBounds(navigateMode == 0 ? checkedDrawable : uncheckedDrawable, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(navigateMode == 1 ? checkedDrawable : uncheckedDrawable, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(navigateMode == 2 ? checkedDrawable : uncheckedDrawable, null, null, null);

        // Without a mouse the whole navigate-mode block is hidden, though its listeners are still
        // attached.
        if (!AppHelper.hasMouse()) {
            findViewById(R.id.navigate_mode).setVisibility(GONE);
        }

        // The click-animation flag lives in GameSettings under the config name captured here, not
        // in deviceState, so Cancel leaves it as it is.
        final GameSettings settings = GameSettings.getInstance();
        final String configName = GameConfig.getInstance().currentName;
        final Button navigateModeAniCheckbox = findViewById(R.id.checkbox_navigate_mode_mouse_ani);
        navigateModeAniLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved flag on each tap and flips it, then shows the drawable for the
                // new value.
                boolean isClickAnimation = settings.isMouseClickAnimation(configName);
                Drawable backgroundDrawable;
                if (isClickAnimation) {
                    settings.setMouseClickAnimation(configName, false);
                    backgroundDrawable = context.getResources().getDrawable(R.drawable.float_setting_checkbox_no);
                } else {
                    settings.setMouseClickAnimation(configName, true);
                    backgroundDrawable = context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes);
                }
                navigateModeAniCheckbox.setBackground(backgroundDrawable);
            }
        });

        Drawable backgroundDrawable;
        if (settings.isMouseClickAnimation(configName)) {
            backgroundDrawable = context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes);
        } else {
            backgroundDrawable = context.getResources().getDrawable(R.drawable.float_setting_checkbox_no);
        }
        navigateModeAniCheckbox.setBackground(backgroundDrawable);
        // The animation row is enabled only in mode 2, matching what each mode listener sets when
        // it switches.
        navigateModeAniLayout.setEnabled(gameState.deviceState.joystickNavigateMode == 2);

        final TextView changeRadiusModePress = findViewById(R.id.change_radius_mode_press);
        final TextView changeRadiusModeClick = findViewById(R.id.change_radius_mode_click);
        changeRadiusModePress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 0 checks the press view and 1 the click view; tapping the option already
                // set does nothing.
                if (gameState.deviceState.joystickSwitchMode == 0) {
                    return;
                }
                changeRadiusModePress.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                changeRadiusModeClick.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
                gameState.deviceState.joystickSwitchMode = 0;
            }
        });
        changeRadiusModeClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameState.deviceState.joystickSwitchMode == 1) {
                    return;
                }
                changeRadiusModePress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
                changeRadiusModeClick.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                gameState.deviceState.joystickSwitchMode = 1;
            }
        });
        // Any value other than 0 or 1 leaves both unchecked until one is tapped.
        int radiusMode = gameState.deviceState.joystickSwitchMode;
        changeRadiusModePress.setCompoundDrawablesWithIntrinsicBounds(radiusMode == 0 ? checkedDrawable : uncheckedDrawable, null, null, null);
        changeRadiusModeClick.setCompoundDrawablesWithIntrinsicBounds(radiusMode == 1 ? checkedDrawable : uncheckedDrawable, null, null, null);

        final View keepPressingLayout = findViewById(R.id.ll_checkbox_keep_pressing_mode);
        final Button keepPressingCheckbox = findViewById(R.id.checkbox_keep_pressing_mode);
        keepPressingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable backgroundDrawable;
                // Toggles between 1 and 0; any value other than 1 counts as off, so the first tap
                // turns it on.
                if (gameState.deviceState.joystickKeepPressingMode == 1) {
                    gameState.deviceState.joystickKeepPressingMode = 0;
                    backgroundDrawable = context.getResources().getDrawable(R.drawable.float_setting_checkbox_no);
                } else {
                    gameState.deviceState.joystickKeepPressingMode = 1;
                    backgroundDrawable = context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes);
                }
                keepPressingCheckbox.setBackground(backgroundDrawable);
            }
        });
        Drawable backgroundDrawable1;
        if (gameState.deviceState.joystickKeepPressingMode == 1) {
            backgroundDrawable1 = context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes);
        } else {
            backgroundDrawable1 = context.getResources().getDrawable(R.drawable.float_setting_checkbox_no);
        }
        keepPressingCheckbox.setBackground(backgroundDrawable1);
    }

    /**
     * Static entry point for the key grid and picker listeners; it only delegates to the private
     * setter.
     */
    public static void applyNavigateByMouseStopKey(JoystickPropertyView instance, String key) {
        instance.setNavigateByMouseStopKey(key);
    }

    public static void applyStopKey(JoystickPropertyView instance, String key) {
        instance.setStopKey(key);
    }

    /**
     * An unsupported key is ignored and the picker stays open; otherwise the key is stored, the
     * picker is closed and the row and its button are updated.
     */
    private void setNavigateByMouseStopKey(String key) {
        if (!DeviceKeys.isKeySupported(null, key)) {
            return;
        }
        gameState.deviceState.joystickNavigateByMouseStopKey = key;
        stopKeyGrid.setVisibility(GONE);
        // H without mouse support is shown as the logo icon, and the text label is left as it was.
        if ("H".equals(key)) {
            if (!DeviceState.getInstance().isMouseSupported()) {
                navMouseStopKeyIcon.setImageResource(R.drawable.logo);
                navMouseStopKeyIcon.setVisibility(VISIBLE);
                addNavMouseStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
                return;
            }
        }
        navMouseStopKeyValue.setText(DeviceKeys.getKeyLabel(null, key));
        navMouseStopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyDefaultColor, null, key));
        navMouseStopKeyValue.setVisibility(VISIBLE);
        addNavMouseStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
    }

    /**
     * Follows the same flow as setNavigateByMouseStopKey, but for joystickStopKey and its row.
     */
    private void setStopKey(String key) {
        if (!DeviceKeys.isKeySupported(null, key)) {
            return;
        }
        gameState.deviceState.joystickStopKey = key;
        stopKeyGrid.setVisibility(GONE);
        if ("H".equals(key)) {
            if (!DeviceState.getInstance().isMouseSupported()) {
                stopKeyIcon.setImageResource(R.drawable.logo);
                stopKeyIcon.setVisibility(VISIBLE);
                addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
                return;
            }
        }
        stopKeyValue.setText(DeviceKeys.getKeyLabel(null, key));
        stopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyDefaultColor, null, key));
        stopKeyValue.setVisibility(VISIBLE);
        addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
    }

    /**
     * Returns the size read at construction, not the measured height.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is needed only in simple-mapping mode, where keyReceiver fills the picker;
        // the setting is read on each attach.
        if (!GameSettings.getInstance().isSimpleMappingKey()) {
            return;
        }
        // The flag stops a second registration if the view is attached again without being
        // detached.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(keyReceiver, filter);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only what onAttachedToWindow registered, then clears the flag so a later
        // attach can register again.
        if (receiverRegistered) {
            context.unregisterReceiver(keyReceiver);
            receiverRegistered = false;
        }
    }
}

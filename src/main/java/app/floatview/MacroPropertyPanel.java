/*
 * Builds a floating settings panel whose controls read and write fields of the shared DeviceState
 * singleton's deviceState object. The constructor inflates one layout and sets up a key picker. In
 * normal mode the picker is a grid of tappable key cells; in simple-mapping mode it is a capture
 * box filled from input broadcasts. The constructor then sets up three stop-key rows, five seek
 * bars whose stored values are clamped first, four checkboxes and a two-way speed-type choice. The
 * static update helpers route into three private setters, which check a key, store it, hide the
 * picker and redraw one stop-key row. The broadcast receiver runs only while the panel is attached
 * and only in simple-mapping mode, and it feeds pendingKey and the capture box's texts.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;


import java.util.List;

public final class MacroPropertyPanel extends RelativeLayout {

    public final DeviceState state;
    public final Context context;
    public int mode = 0;
    public final RelativeLayout keyGrid;
    /**
     * Not final because simple-mapping mode swaps it for the second grid layout. Its visibility
     * decides whether the receiver reacts to key events, and each stop-key setter hides it.
     */
    public RelativeLayout stopKeyGrid;
    public final TextView stopKeyGridTitle;
    /**
     * keyText, hintText and titleText are assigned only in simple-mapping mode and stay null
     * otherwise. That is safe for the receiver because it is registered only in the same mode.
     */
    public TextView keyText;
    public TextView hintText;
    public TextView titleText;
    /**
     * Key name taken from the last accepted broadcast key event; reset to null when a navigation
     * or wheel key is rejected.
     */
    public String pendingKey = null;
    /**
     * Copied from the layout params of the inner window view, not measured. A size given as
     * match_parent or wrap_content therefore arrives as Android's negative constant rather than as
     * pixels.
     */
    public final int viewWidth;
    public final int viewHeight;
    public final TextView switchStopKeyValue;
    /**
     * Each of the three colour fields keeps the row's original text colour, read before any key is
     * shown. DeviceKeys.getColor receives it as the fallback, so a row redrawn for a new key
     * starts from the layout's colour.
     */
    public final int switchStopKeyColor;
    public final ImageView switchStopKeyIcon;
    public final TextView addSwitchStopKey;
    public final TextView stopKeyValue;
    public final int stopKeyColor;
    public final ImageView stopKeyIcon;
    public final TextView addStopKey;
    public final TextView speedStopKeyValue;
    public final int speedStopKeyColor;
    public final ImageView speedStopKeyIcon;
    public final TextView addSpeedStopKey;

    /**
     * The order matters: inflation must run before any findViewById call, and the final view and
     * colour fields are assigned exactly once along the way. Out-of-range stored settings are
     * written back into state here, so opening the panel alone can change them.
     */
    public MacroPropertyPanel(Context context) {
        super(context);
        this.context = context;

        state = DeviceState.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_tool_mouse, this);

        View window = findViewById(R.id.joystick_window_layout);
        viewWidth = window.getLayoutParams().width;
        viewHeight = window.getLayoutParams().height;

        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new ClearMacroClickListener(this));
        TextView save = findViewById(R.id.tv_ok);
        save.setOnClickListener(new BroadcastResultClickListener(this));

        stopKeyGrid = findViewById(R.id.rl_stopkey_grid);
        keyGrid = findViewById(R.id.rl_keymouse_key_grid);
        stopKeyGridTitle = findViewById(R.id.tv_stopkey_grid_title);

        // Simple-mapping mode captures keys from the device through inputReceiver instead of
        // building the tap grid, and its own cancel and ok buttons sit inside the second grid.
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            stopKeyGrid = findViewById(R.id.rl_stopkey_grid2);
            keyText = stopKeyGrid.findViewById(R.id.tv_key);
            hintText = stopKeyGrid.findViewById(R.id.tv_hint);
            titleText = stopKeyGrid.findViewById(R.id.tv_title);

            stopKeyGrid.findViewById(R.id.tv_cancel).setOnClickListener(new HideViewClickListener(this));
            stopKeyGrid.findViewById(R.id.tv_ok).setOnClickListener(new ConfirmActionClickListener(this));
        } else {
            final int cellWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
            final int cellHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
            // getRealMetrics counts the full display, including system bars.
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            // Portrait gets 8 columns and landscape gets 12, judged by comparing width with
            // height.
            int maxColumns = dm.widthPixels < dm.heightPixels ? 8 : 12;
            List<String> keyNames = DeviceState.getInstance().getDeviceConfig().getKeyNames();
            final int disableColor = context.getResources().getColor(R.color.color_gray_80);
            // Half of the difference between the pressed and normal icon widths. It is used as the
            // gap between cells on both axes, so a pressed, wider icon does not overlap its
            // neighbours.
            final int textMarginH = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;

            for (int i = 0; i < keyNames.size(); i++) {
                final String keyName = keyNames.get(i);
                // These entries are skipped without adding a cell, but i still advances. Their
                // slots stay empty in the grid because the position below is computed from i.
                if ("JOYSTICK".equals(keyName) || "NONE".equals(keyName)) {
                    continue;
                }
                TextView keyView = new TextView(this.context);
                keyView.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
                keyView.setText(DeviceKeys.getKeyLabel(null, keyName));
                // The visible text is the display label, while the hint keeps the raw key name.
                keyView.setHint(keyNames.get(i));
                // Navigation keys and mouse or wheel names are shown greyed and disabled. Android
                // does not deliver a click to a disabled view, so the listener set on these cells
                // never fires.
                if (DeviceKeys.isNavigate(state.configIndex, keyName) || "MOUSE".equals(keyName) || "WHEEL".equals(keyName) || "WHEELUP".equals(keyName) || "WHEELDOWN".equals(keyName)) {
                    keyView.setEnabled(false);
                    keyView.setTextColor(disableColor);
                } else {
                    keyView.setEnabled(true);
                    keyView.setTextColor(Color.CYAN);
                }
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front);
                keyView.setBackground(drawable);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTypeface(null, Typeface.BOLD);
                keyView.setOnClickListener(new KeyClickListener(this, keyName));
                this.keyGrid.addView(keyView);
                // Positions are absolute offsets inside the RelativeLayout, row-major by list
                // index. For example, with 8 columns, index 9 lands in column 1, row 1, at x = y =
                // one cell size plus the gap.
                keyView.setX((cellWidth + textMarginH) * (i % maxColumns));
                keyView.setY((cellHeight + textMarginH) * (i / maxColumns));
            }
        }

        TextView btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new HideMouseLockClickListener(this));

        stopKeyValue = findViewById(R.id.value_stop_key);
        stopKeyColor = stopKeyValue.getCurrentTextColor();
        stopKeyIcon = findViewById(R.id.value_stop_key_icon);
        addStopKey = findViewById(R.id.add_stop_key);
        addStopKey.setOnClickListener(new MouseLockClickListener(this));

        // A null key means no stop key: both the label and the icon are hidden and the button
        // offers "add". A set key shows either the logo image or the key label, and the button
        // offers "delete". The same three-way display is repeated for the speed and switch rows
        // below.
        String stopKey = state.deviceState.mouseStopKey;
        String desc;
        if (stopKey != null) {
            // Key "H" is drawn as the logo image instead of a text label when DeviceState reports
            // that the mouse is not supported.
            if ("H".equals(stopKey) && !DeviceState.isMouseSupported()) {
                stopKeyIcon.setImageResource(R.drawable.logo);
                stopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                stopKeyValue.setText(DeviceKeys.getKeyLabel(null, stopKey));
                stopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyColor, null, stopKey));
                stopKeyValue.setVisibility(View.VISIBLE);
            }
            desc = this.context.getResources().getString(R.string.property_setting_macro_delete);
        } else {
            stopKeyValue.setVisibility(View.GONE);
            stopKeyIcon.setVisibility(View.GONE);
            desc = this.context.getResources().getString(R.string.property_setting_macro_add);
        }
        addStopKey.setText(desc);

        Button btnMouseLockUnlockCall = findViewById(R.id.checkbox_mouse_lock_unlock_call);
        View layoutLockUnlockCall = findViewById(R.id.ll_checkbox_mouse_lock_unlock_call);
        layoutLockUnlockCall.setOnClickListener(new CheckBoxToggleListener(this, btnMouseLockUnlockCall));
        // A value of 0 shows the empty checkbox, and any other value shows the ticked one. The
        // three checkboxes further down follow the same rule.
        btnMouseLockUnlockCall.setBackground(state.deviceState.mouseLockUnlockCall == 0 ? this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

        TextView value1 = findViewById(R.id.value_1);
        // A stored value outside 0..50 is reset to the midpoint 25 in state itself, not only on
        // screen. For example, a saved 60 becomes 25 before the seek bar and label read it.
        if (state.deviceState.mouseSensitivity < 0 || state.deviceState.mouseSensitivity > 50) {
            state.deviceState.mouseSensitivity = 25;
        }
        value1.setText(String.valueOf(state.deviceState.mouseSensitivity));
        SeekBar seekBar1 = findViewById(R.id.seekbar_1);
        // SeekBar.setMin exists only from API 26. On older levels the minimum is already 0, so the
        // seek bar still spans 0..max.
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar1.setMin(0);
        }
        seekBar1.setMax(50);
        seekBar1.setProgress(state.deviceState.mouseSensitivity);
        seekBar1.setOnSeekBarChangeListener(new ProgressListener(this, value1));

        Button btnMinus1 = findViewById(R.id.btn_minus_1);
        btnMinus1.setOnClickListener(new DecreaseHoldProgressListener(this, seekBar1, value1));
        Button btnPlus1 = findViewById(R.id.btn_plus_1);
        btnPlus1.setOnClickListener(new IncreaseHoldProgressListener(this, seekBar1, value1));

        TextView value2 = findViewById(R.id.value_2);
        if (state.deviceState.mousePointerSensitivity < 0 || state.deviceState.mousePointerSensitivity > 50) {
            state.deviceState.mousePointerSensitivity = 25;
        }
        value2.setText(String.valueOf(state.deviceState.mousePointerSensitivity));
        SeekBar seekBar2 = findViewById(R.id.seekbar_2);
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar2.setMin(0);
        }
        seekBar2.setMax(50);
        seekBar2.setProgress(state.deviceState.mousePointerSensitivity);
        seekBar2.setOnSeekBarChangeListener(new SeekHoldProgressListener(this, value2));

        Button btnMinus2 = findViewById(R.id.btn_minus_2);
        btnMinus2.setOnClickListener(new DecreaseTimedProgressListener(this, seekBar2, value2));
        Button btnPlus2 = findViewById(R.id.btn_plus_2);
        btnPlus2.setOnClickListener(new IncreaseTimedProgressListener(this, seekBar2, value2));

        TextView releaseValue = findViewById(R.id.release_value);
        // The release delay uses a wider range of 0..500, with 250 as its fallback.
        if (state.deviceState.mouseLockAutoReleaseDelay < 0 || state.deviceState.mouseLockAutoReleaseDelay > 500) {
            state.deviceState.mouseLockAutoReleaseDelay = 250;
        }
        releaseValue.setText(String.valueOf(state.deviceState.mouseLockAutoReleaseDelay));
        SeekBar seekBar3 = findViewById(R.id.release_seekbar);
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar3.setMin(0);
        }
        seekBar3.setMax(500);
        seekBar3.setProgress(state.deviceState.mouseLockAutoReleaseDelay);
        seekBar3.setOnSeekBarChangeListener(new SeekProgressListener(this, releaseValue));

        Button releaseBtnMinus = findViewById(R.id.release_btn_minus);
        releaseBtnMinus.setOnClickListener(new DecreaseProgressListener(this, seekBar3, releaseValue));
        Button releaseBtnPlus = findViewById(R.id.release_btn_plus);
        releaseBtnPlus.setOnClickListener(new IncreaseProgressListener(this, seekBar3, releaseValue));

        // drawable1 is the checked icon and drawable2 the unchecked one. Each speed-type listener
        // gets the pair in opposite order so that tapping one choice can mark it and unmark the
        // other.
        Drawable drawable1 = this.context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        Drawable drawable2 = this.context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);

        TextView changeSpeedTypeKey = findViewById(R.id.change_speed_type_key);
        TextView changeSpeedTypeSightOn = findViewById(R.id.change_speed_type_sight_on);
        changeSpeedTypeKey.setOnClickListener(new ClearDrawablesClickListener(this, changeSpeedTypeKey, drawable1, changeSpeedTypeSightOn, drawable2));
        changeSpeedTypeSightOn.setOnClickListener(new DrawableResetListener(this, changeSpeedTypeKey, drawable2, changeSpeedTypeSightOn, drawable1));

        // A speed type of 0 marks the key option and 1 marks the sight-on option. Any other stored
        // value leaves both options showing unchecked.
        changeSpeedTypeKey.setCompoundDrawablesWithIntrinsicBounds(state.deviceState.mouseSpeedType == 0 ? drawable1 : drawable2, null, null, null);
        changeSpeedTypeSightOn.setCompoundDrawablesWithIntrinsicBounds(state.deviceState.mouseSpeedType == 1 ? drawable1 : drawable2, null, null, null);

        speedStopKeyValue = findViewById(R.id.speed_value_stop_key);
        speedStopKeyColor = speedStopKeyValue.getCurrentTextColor();
        speedStopKeyIcon = findViewById(R.id.speed_value_stop_key_icon);
        addSpeedStopKey = findViewById(R.id.speed_add_stop_key);
        addSpeedStopKey.setOnClickListener(new SpeedLockKeyClickListener(this));

        String speedStopKey = state.deviceState.mouseSpeedStopKey;
        if (speedStopKey != null) {
            if ("H".equals(speedStopKey) && !DeviceState.isMouseSupported()) {
                speedStopKeyIcon.setImageResource(R.drawable.logo);
                speedStopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                speedStopKeyValue.setText(DeviceKeys.getKeyLabel(null, speedStopKey));
                speedStopKeyValue.setTextColor(DeviceKeys.getColor(speedStopKeyColor, null, speedStopKey));
                speedStopKeyValue.setVisibility(View.VISIBLE);
            }
            desc = this.context.getResources().getString(R.string.property_setting_macro_delete);
        } else {
            speedStopKeyValue.setVisibility(View.GONE);
            speedStopKeyIcon.setVisibility(View.GONE);
            desc = this.context.getResources().getString(R.string.property_setting_macro_add);
        }
        addSpeedStopKey.setText(desc);

        TextView speedValue1 = findViewById(R.id.speed_value_1);
        if (state.deviceState.mouseSpeedHorizontalSensitivity < 0 || state.deviceState.mouseSpeedHorizontalSensitivity > 50) {
            state.deviceState.mouseSpeedHorizontalSensitivity = 25;
        }
        speedValue1.setText(String.valueOf(state.deviceState.mouseSpeedHorizontalSensitivity));
        SeekBar speedSeekBar1 = findViewById(R.id.speed_seekbar_1);
        if (Build.VERSION.SDK_INT >= 26) {
            speedSeekBar1.setMin(0);
        }
        speedSeekBar1.setMax(50);
        speedSeekBar1.setProgress(state.deviceState.mouseSpeedHorizontalSensitivity);
        speedSeekBar1.setOnSeekBarChangeListener(new SeekBarSyncAltListener(this, speedValue1));

        Button speedBtnMinus1 = findViewById(R.id.speed_btn_minus_1);
        speedBtnMinus1.setOnClickListener(new SeekDecrementClickListener(this, speedSeekBar1, speedValue1));
        Button speedBtnPlus1 = findViewById(R.id.speed_btn_plus_1);
        speedBtnPlus1.setOnClickListener(new SeekIncrementClickListener(this, speedSeekBar1, speedValue1));

        TextView speedValue2 = findViewById(R.id.speed_value_2);
        if (state.deviceState.mouseSpeedVerticalSensitivity < 0 || state.deviceState.mouseSpeedVerticalSensitivity > 50) {
            state.deviceState.mouseSpeedVerticalSensitivity = 25;
        }
        speedValue2.setText(String.valueOf(state.deviceState.mouseSpeedVerticalSensitivity));
        SeekBar speedSeekBar2 = findViewById(R.id.speed_seekbar_2);
        if (Build.VERSION.SDK_INT >= 26) {
            speedSeekBar2.setMin(0);
        }
        speedSeekBar2.setMax(50);
        speedSeekBar2.setProgress(state.deviceState.mouseSpeedVerticalSensitivity);
        speedSeekBar2.setOnSeekBarChangeListener(new SeekBarSyncListener(this, speedValue2));

        Button speedBtnMinus2 = findViewById(R.id.speed_btn_minus_2);
        speedBtnMinus2.setOnClickListener(new DecreaseLimitedProgressListener(this, speedSeekBar2, speedValue2));
        Button speedBtnPlus2 = findViewById(R.id.speed_btn_plus_2);
        speedBtnPlus2.setOnClickListener(new IncreaseLimitedProgressListener(this, speedSeekBar2, speedValue2));

        Button btnMouseFollowedLeft = findViewById(R.id.checkbox_mouse_followed_left);
        View layoutFollowedLeft = findViewById(R.id.ll_checkbox_mouse_followed_left);
        layoutFollowedLeft.setOnClickListener(new ToggleAltCheckboxListener(this, btnMouseFollowedLeft));
        btnMouseFollowedLeft.setBackground(state.deviceState.mouseFollowedLeft == 0 ? this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

        Button btnMouseFollowedRight = findViewById(R.id.checkbox_mouse_followed_right);
        View layoutFollowedRight = findViewById(R.id.ll_checkbox_mouse_followed_right);
        layoutFollowedRight.setOnClickListener(new ToggleCheckboxListener(this, btnMouseFollowedRight));
        btnMouseFollowedRight.setBackground(state.deviceState.mouseFollowedRight == 0 ? this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

        switchStopKeyValue = findViewById(R.id.mouse_followed_switch_key);
        switchStopKeyColor = switchStopKeyValue.getCurrentTextColor();
        switchStopKeyIcon = findViewById(R.id.mouse_followed_switch_key_icon);
        addSwitchStopKey = findViewById(R.id.mouse_followed_add_switch_key);
        addSwitchStopKey.setOnClickListener(new MacroKeyListener(this));

        String switchStopKey = state.deviceState.mouseFollowedStopKey;
        if (switchStopKey != null) {
            if ("H".equals(switchStopKey) && !DeviceState.isMouseSupported()) {
                switchStopKeyIcon.setImageResource(R.drawable.logo);
                switchStopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                switchStopKeyValue.setText(DeviceKeys.getKeyLabel(null, switchStopKey));
                switchStopKeyValue.setTextColor(DeviceKeys.getColor(switchStopKeyColor, null, switchStopKey));
                switchStopKeyValue.setVisibility(View.VISIBLE);
            }
            desc = this.context.getResources().getString(R.string.property_setting_macro_delete);
        } else {
            switchStopKeyValue.setVisibility(View.GONE);
            switchStopKeyIcon.setVisibility(View.GONE);
            desc = this.context.getResources().getString(R.string.property_setting_macro_add);
        }
        addSwitchStopKey.setText(desc);

        Button btnMouseRect = findViewById(R.id.checkbox_mouse_rect);
        View layoutFloatPropertyRect = findViewById(R.id.ll_checkbox_mouse_rect);
        layoutFloatPropertyRect.setOnClickListener(new ToggleCheckboxClickListener(this, btnMouseRect));
        btnMouseRect.setBackground(state.deviceState.mouseRectFlag == 0 ? this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
    }

    /**
     * An unsupported key is ignored outright: state is unchanged and the picker stays open.
     * Otherwise the key is stored, the picker is hidden and the speed row is redrawn with the same
     * rules the constructor uses, ending in the "delete" caption.
     */
    private void setSpeedStopKey(String keyName) {
        if (!DeviceKeys.isKeySupported(null, keyName)) {
            return;
        }
        state.deviceState.mouseSpeedStopKey = keyName;
        stopKeyGrid.setVisibility(View.GONE);
        if ("H".equals(keyName) && !DeviceState.isMouseSupported()) {
            speedStopKeyIcon.setImageResource(R.drawable.logo);
            speedStopKeyIcon.setVisibility(View.VISIBLE);
        } else {
            speedStopKeyValue.setText(DeviceKeys.getKeyLabel(null, keyName));
            speedStopKeyValue.setTextColor(DeviceKeys.getColor(speedStopKeyColor, null, keyName));
            speedStopKeyValue.setVisibility(View.VISIBLE);
        }
        String desc = context.getResources().getString(R.string.property_setting_macro_delete);
        addSpeedStopKey.setText(desc);
    }

    /**
     * Same flow as setSpeedStopKey, but it writes mouseStopKey and redraws the first stop-key row.
     */
    private void setStopKey(String keyName) {
        if (!DeviceKeys.isKeySupported(null, keyName)) {
            return;
        }
        state.deviceState.mouseStopKey = keyName;
        stopKeyGrid.setVisibility(View.GONE);
        if ("H".equals(keyName) && !DeviceState.isMouseSupported()) {
            stopKeyIcon.setImageResource(R.drawable.logo);
            stopKeyIcon.setVisibility(View.VISIBLE);
        } else {
            stopKeyValue.setText(DeviceKeys.getKeyLabel(null, keyName));
            stopKeyValue.setTextColor(DeviceKeys.getColor(stopKeyColor, null, keyName));
            stopKeyValue.setVisibility(View.VISIBLE);
        }
        String desc = context.getResources().getString(R.string.property_setting_macro_delete);
        addStopKey.setText(desc);
    }

    /**
     * Same flow as setSpeedStopKey, but it writes mouseFollowedStopKey and redraws the switch-key
     * row.
     */
    private void setSwitchStopKey(String keyName) {
        if (!DeviceKeys.isKeySupported(null, keyName)) {
            return;
        }
        state.deviceState.mouseFollowedStopKey = keyName;
        stopKeyGrid.setVisibility(View.GONE);
        if ("H".equals(keyName) && !DeviceState.isMouseSupported()) {
            switchStopKeyIcon.setImageResource(R.drawable.logo);
            switchStopKeyIcon.setVisibility(View.VISIBLE);
        } else {
            switchStopKeyValue.setText(DeviceKeys.getKeyLabel(null, keyName));
            switchStopKeyValue.setTextColor(DeviceKeys.getColor(switchStopKeyColor, null, keyName));
            switchStopKeyValue.setVisibility(View.VISIBLE);
        }
        String desc = context.getResources().getString(R.string.property_setting_macro_delete);
        addSwitchStopKey.setText(desc);
    }

    /**
     * The three static helpers give code outside the class access to the private setters, passing
     * the panel in explicitly.
     */
    public static void updateSwitchStopKey(MacroPropertyPanel view, String keyName) {
        view.setSwitchStopKey(keyName);
    }

    public static void updateSpeedStopKey(MacroPropertyPanel view, String keyName) {
        view.setSpeedStopKey(keyName);
    }

    public static void updateStopKey(MacroPropertyPanel view, String keyName) {
        view.setStopKey(keyName);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Time of the first M1 press that is waiting for its second press, with 0 meaning none is
     * waiting. Only the receiver reads and writes it.
     */
    public long lastPressTime = 0;

    /**
     * Handles HANDLE_ACTION broadcasts while the picker is showing. It accepts key events only
     * from the current device index, turns the key code into a label and name through that
     * device's config, and either stores the key as pendingKey or shows a reason for refusing it.
     */
    public final BroadcastReceiver inputReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                // Events are dropped whenever the picker is not visible, so keys pressed while the
                // panel is only showing settings change nothing.
                if (stopKeyGrid.getVisibility() != View.VISIBLE) {
                    return;
                }
                int actionName = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
                // Only action name 23 is handled; any other value returns at once.
                switch (actionName) {
                    case 23:
                        // The default of -1 for a missing extra never matches a valid index, so
                        // such events are dropped.
                        int deviceId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                        if (deviceId != DeviceState.getInstance().deviceIndex) {
                            return;
                        }
                        Device device = Device.getInstance();
                        // The config is looked up by the device's entry name, and the action data
                        // is a key code translated by that config. A null label means the code is
                        // unknown there, and the event is ignored.
                        Device.DeviceConfig deviceConfig = device.findConfigByName(device.getEntryName(deviceId));
                        int actionData = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                        String keyLabel = deviceConfig.getLabel(actionData);
                        String keyName = deviceConfig.getName(actionData);
                        if (keyLabel != null) {
                            // M1 is only accepted as the second press within 200 ms
                            if ("M1".equals(keyName)) {
                                // Example: a first M1 at t=1000 stores 1000 and returns. A second
                                // M1 at 1150 (150 ms later) is accepted, while one at 1300 (300 ms
                                // later) restarts the wait at 1300. The time is not cleared after
                                // acceptance, so further M1 presses within 200 ms of the stored
                                // time are also accepted.
                                if (lastPressTime == 0 || System.currentTimeMillis() - lastPressTime > 200) {
                                    lastPressTime = System.currentTimeMillis();
                                    return;
                                }
                            } else {
                                // Any other key cancels a half-finished M1 pair, so an M1 after it
                                // needs two presses again.
                                lastPressTime = 0;
                            }

                            int hintRes;
                            // Navigation keys and wheel names are refused: pendingKey and the key
                            // text are cleared, and the hint explains why. An accepted key returns
                            // early, so the hint is left blank.
                            if (DeviceKeys.isNavigate(state.configIndex, keyName)) {
                                pendingKey = null;
                                keyText.setText("");
                                hintRes = R.string.navigatekey_disable;
                            } else if (!"WHEEL".equals(keyName) && !"WHEELUP".equals(keyName) && !"WHEELDOWN".equals(keyName)) {
                                pendingKey = keyName;
                                keyText.setText(keyLabel);
                                hintText.setText("");
                                return;
                            } else {
                                pendingKey = null;
                                keyText.setText("");
                                hintRes = R.string.wheel_disable;
                            }
                            hintText.setText(hintRes);
                        } else {
                            return;
                        }
                        break;
                    default:
                        return;
                }
            }
        }
    };

    /**
     * Keeps registration and unregistration paired, so repeated attach or detach calls do not
     * register the receiver twice or unregister it when it was never registered.
     */
    public boolean registered;

    /**
     * Registers the receiver only in simple-mapping mode, the only mode where the capture box and
     * its text views exist.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!GameSettings.getInstance().isSimpleMappingKey()) {
            return;
        }
        if (!registered) {
            registered = true;
            IntentFilter inputFilter = new IntentFilter();
            inputFilter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(inputReceiver, inputFilter);
        }
    }

    /**
     * Unregisters only if this panel registered, so detaching in normal mode does not call
     * unregisterReceiver on a receiver that was never registered.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            context.unregisterReceiver(inputReceiver);
            registered = false;
        }
    }

}

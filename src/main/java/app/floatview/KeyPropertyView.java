/*
 * Builds the floating property panel for the key being edited, whose settings live in the
 * deviceState of the shared DeviceState singleton. The constructor inflates the layout, picks a
 * title from the key's title code, and then wires each control. Every control writes its change
 * straight into deviceState, and all but the edit button then send the
 * FloatViewPropertyStuck.result broadcast. Unset stored values fall back to global GameSettings or
 * a DbManager lookup. The simulator size is held unpacked in a PackedDimension and packed back
 * into deviceState after every edit. Whole sections are shown or hidden by the key's title and by
 * whether a mouse is present.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PackedDimension;

public final class KeyPropertyView extends LinearLayout {

    public final Context context;
    /**
     * Every listener below mutates gameSettings.deviceState in place, so edits land in the shared
     * object at once rather than being buffered in this view.
     */
    public final DeviceState gameSettings;
    /**
     * Unpacked form of deviceState.simulatorSize: unit selects the shape (0 circle, 1 rectangle),
     * lowBits is the circle size or rectangle width, and highBits is the height; each edit ends
     * with pack() written back.
     */
    public final PackedDimension simulatorSize;
    /**
     * Taken from the declared layout params, not from a measured size, so they can hold the
     * negative MATCH_PARENT or WRAP_CONTENT constants if the layout uses them.
     */
    public final int viewWidth;
    public final int viewHeight;

    public KeyPropertyView(Context context) {
        super(context);
        this.context = context;
        this.gameSettings = DeviceState.getInstance();

        // Inflating with this as the root attaches the children here, which the findViewById calls
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_stuck, this);

        View view = findViewById(R.id.property_window_layout);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        TextView tvTitle = findViewById(R.id.tv_title);

        MouseConfig deviceState = gameSettings.deviceState;
        String keyPropertySetting;
        // The title code is matched against fixed strings; V1 and V2 share one format string
        // filled with 1 or 2, and with no V6 branch a V6 title falls through to the generic key
        // label.
        if ("V1".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.property_setting_touch_arms, 1);
        } else if ("V2".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.property_setting_touch_arms, 2);
        } else if ("V3".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.sight_mirror);
        } else if ("V4".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.squat);
        } else if ("V5".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.voldemort);
        } else if ("V7".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.probe_left);
        } else if ("V8".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.probe_right);
        } else if ("V9".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.sight_switcher);
        } else if ("V10".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.jump);
        } else if ("V11".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.bag);
        } else if ("V12".equals(deviceState.title)) {
            keyPropertySetting = context.getString(R.string.throwing);
        } else {
            // Fallback for any other title: the key's label from DeviceKeys plus the generic key
            // suffix.
            keyPropertySetting = DeviceKeys.getKeyLabel(null, gameSettings.deviceState.title) + context.getResources().getString(R.string.property_setting_key);
        }
        // The property_setting suffix is appended whatever branch chose the prefix.
        tvTitle.setText(keyPropertySetting + context.getResources().getString(R.string.property_setting));

        final Button upDownCheckbox = findViewById(R.id.up_down_checkbox);
        LinearLayout llUpDown = findViewById(R.id.ll_up_down);
        // Tapping the row, not only the button, toggles stuckUpDown; any nonzero value counts as
        // on and is reset to 0.
        llUpDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameSettings.deviceState.stuckUpDown == 0) {
                    gameSettings.deviceState.stuckUpDown = 1;
                    upDownCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                } else {
                    gameSettings.deviceState.stuckUpDown = 0;
                    upDownCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                }

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                context.sendBroadcast(intent);
            }
        });

        // The initial background mirrors the stored value, with any nonzero shown as checked,
        // because the listener repaints only on a click.
        upDownCheckbox.setBackground(gameSettings.deviceState.stuckUpDown == 0 ? context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

        final Button cancelCheckbox = findViewById(R.id.cancel_throw_checkbox);
        LinearLayout llCancelCheckbox = findViewById(R.id.ll_cancel_throw);
        // Same toggle pattern as above, for stuckCancelThrow.
        llCancelCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameSettings.deviceState.stuckCancelThrow == 0) {
                    gameSettings.deviceState.stuckCancelThrow = 1;
                    cancelCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                } else {
                    gameSettings.deviceState.stuckCancelThrow = 0;
                    cancelCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                }

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                context.sendBroadcast(intent);
            }
        });

        cancelCheckbox.setBackground(gameSettings.deviceState.stuckCancelThrow == 0 ? context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

        View tvKillStuck = findViewById(R.id.ll_kill_stuck);
        // The kill-stuck row appears only when a mouse is present and the key's title is not
        // valid; in every other case it is removed from layout.
        if (AppHelper.hasMouse() && !gameSettings.deviceState.hasValidTitle()) {
            tvKillStuck.setVisibility(View.VISIBLE);
        } else {
            tvKillStuck.setVisibility(View.GONE);
        }

        GameSettings globalSettings = GameSettings.getInstance();

        View llSimulatorSize = findViewById(R.id.ll_simulator_size);
        View llSimulatorWidthHeight = findViewById(R.id.ll_simulator_width_height);

        int simulatorSizeValue = this.gameSettings.deviceState.simulatorSize;
        // A stored 0 means unset and takes the global default, so a packed value of 0 can never be
        // kept per key.
        if (simulatorSizeValue == 0) {
            simulatorSizeValue = globalSettings.getSimulatorSize();
        }
        simulatorSize = new PackedDimension(context, simulatorSizeValue);

        SeekBar sbSimulatorAlpha = findViewById(R.id.simulator_alpha_seekbar);
        final TextView tvSimulatorAlpha = findViewById(R.id.simulator_alpha_seekbar_value);
        final SeekBar sbSimulatorSize = findViewById(R.id.simulator_size_seekbar);
        final TextView tvSimulatorSize = findViewById(R.id.simulator_size_seekbar_value);
        final SeekBar sbSimulatorWidth = findViewById(R.id.seekbar_simulator_width);
        final TextView tvSimulatorWidth = findViewById(R.id.seekbar_simulator_width_value);
        final SeekBar sbSimulatorHeight = findViewById(R.id.seekbar_simulator_height);
        final TextView tvSimulatorHeight = findViewById(R.id.seekbar_simulator_height_value);

        int simulatorAlphaProgress = this.gameSettings.deviceState.simulatorAlpha;
        // Alpha treats only negative values as unset, unlike size, so an alpha of 0 stays a real
        // per-key value.
        if (simulatorAlphaProgress < 0) simulatorAlphaProgress = (int) globalSettings.getSimulatorAlpha();

        sbSimulatorAlpha.setMax(100);
        // Progress is set before the listener is attached, so the initial value neither writes
        // back nor broadcasts.
        sbSimulatorAlpha.setProgress(simulatorAlphaProgress);
        sbSimulatorAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs on programmatic changes, since fromUser is ignored.
                gameSettings.deviceState.simulatorAlpha = progress;
                tvSimulatorAlpha.setText(String.valueOf(progress));

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                KeyPropertyView.this.context.sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Needed because the listener did not fire for the initial progress.
        tvSimulatorAlpha.setText(String.valueOf(simulatorAlphaProgress));

        // Shape 0 is a circle, any other value a rectangle.
        ((RadioButton) findViewById(simulatorSize.unit == 0 ? R.id.simulator_shape_circle : R.id.simulator_shape_rectangle)).setChecked(true);
        // The matching radio button is checked before this listener is attached, so restoring the
        // saved shape does not trigger a write or broadcast.
        RadioGroup rgSimulatorShape = findViewById(R.id.simulator_shape);
        rgSimulatorShape.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // IDs other than the two shapes leave unit unchanged but still repack and
                // broadcast.
                switch (checkedId) {
                    case R.id.simulator_shape_circle:
                        simulatorSize.unit = 0;
                        break;
                    case R.id.simulator_shape_rectangle:
                        simulatorSize.unit = 1;
                        break;
                }

                // Repacking after the unit change persists the new shape together with the
                // existing dimensions.
                KeyPropertyView.this.gameSettings.deviceState.simulatorSize = simulatorSize.pack();

                // Switching shape swaps which row is visible: the single size bar for a circle,
                // the width and height bars for a rectangle.
                llSimulatorSize.setVisibility(simulatorSize.unit == 0 ? View.VISIBLE : View.GONE);
                llSimulatorWidthHeight.setVisibility(simulatorSize.unit == 1 ? View.VISIBLE : View.GONE);

                // The size and width bars both show lowBits, so a circle's size carries over as a
                // rectangle's width and back.
                sbSimulatorSize.setProgress(simulatorSize.lowBits);
                tvSimulatorSize.setText(String.valueOf(simulatorSize.lowBits));

                sbSimulatorWidth.setProgress(simulatorSize.lowBits);
                tvSimulatorWidth.setText(String.valueOf(simulatorSize.lowBits));

                sbSimulatorHeight.setProgress(simulatorSize.highBits);
                tvSimulatorHeight.setText(String.valueOf(simulatorSize.highBits));

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                KeyPropertyView.this.context.sendBroadcast(intent);
            }
        });

        // Size, width and height bars all run 0..150.
        sbSimulatorSize.setMax(150);
        sbSimulatorSize.setProgress(simulatorSize.lowBits);
        sbSimulatorSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width and size write lowBits through setLowBits, while height sets its fields
                // directly below.
                simulatorSize.setLowBits(progress);
                KeyPropertyView.this.gameSettings.deviceState.simulatorSize = simulatorSize.pack();
                // The label shows lowBits as stored rather than the raw progress.
                tvSimulatorSize.setText(String.valueOf(simulatorSize.lowBits));

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                KeyPropertyView.this.context.sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvSimulatorSize.setText(String.valueOf(simulatorSize.lowBits));

        sbSimulatorWidth.setMax(150);
        sbSimulatorWidth.setProgress(simulatorSize.lowBits);
        sbSimulatorWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same write path as the size bar, since both edit lowBits.
                simulatorSize.setLowBits(progress);
                KeyPropertyView.this.gameSettings.deviceState.simulatorSize = simulatorSize.pack();
                tvSimulatorWidth.setText(String.valueOf(simulatorSize.lowBits));

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                KeyPropertyView.this.context.sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvSimulatorWidth.setText(String.valueOf(simulatorSize.lowBits));

        sbSimulatorHeight.setMax(150);
        sbSimulatorHeight.setProgress(simulatorSize.highBits);
        sbSimulatorHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Height keeps the dp value in highBits and its pixel form in highPx, and both
                // must change together before packing.
                simulatorSize.highBits = progress;
                // Converts dp to pixels with the device metrics and truncates, so progress 75 at
                // density 1.5 gives 112.5, stored as 112.
                simulatorSize.highPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, simulatorSize.displayMetrics);
                KeyPropertyView.this.gameSettings.deviceState.simulatorSize = simulatorSize.pack();
                tvSimulatorHeight.setText(String.valueOf(simulatorSize.highBits));

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                KeyPropertyView.this.context.sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvSimulatorHeight.setText(String.valueOf(simulatorSize.highBits));

        // A unit other than 0 or 1 hides both rows.
        llSimulatorSize.setVisibility(simulatorSize.unit == 0 ? View.VISIBLE : View.GONE);
        llSimulatorWidthHeight.setVisibility(simulatorSize.unit == 1 ? View.VISIBLE : View.GONE);

        Button btnSimulatorEdit = findViewById(R.id.btn_simulator_edit);
        btnSimulatorEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mapping simulator update with type 0 is sent before the panel closes.
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
                intent.putExtra("type", 0);
                context.sendBroadcast(intent);

                // Closes the property panel before hiding the mini info view.
                OverlayManager.miniInfoView().closeProperties();
                // This panel is the editor's key popup (OverlayManager.infoView): it closes too.
                OverlayManager.miniInfoView().hide();
            }
        });

        // The whole simulator section is shown only for keys DeviceKeys reports as simulated.
        findViewById(R.id.ll_simulator).setVisibility(DeviceKeys.isSimulated(this.gameSettings.deviceState.title) ? View.VISIBLE : View.GONE);

        int detectSize = this.gameSettings.deviceState.detectSize;
        // A stored 0 means unset: the size is looked up in DbManager for the current game config
        // name, with 100 passed as the default.
        if (detectSize == 0) {
            detectSize = DbManager.getInstance().weaponDetectorSize(100, GameConfig.getInstance().currentName);
        }

        SeekBar sbDetectSize = findViewById(R.id.detect_size_seekbar);
        final TextView tvDetectSize = findViewById(R.id.detect_size_seekbar_value);

        // Progress 0..100 maps to detect sizes 50..150.
        sbDetectSize.setMax(100);
        // A stored 120 gives progress 70; SeekBar clamps out-of-range progress, so a stored 30
        // becomes progress 0.
        sbDetectSize.setProgress(detectSize - 50);
        sbDetectSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The +50 offset is reapplied on write, so deviceState only ever gets 50..150 from
                // this bar.
                KeyPropertyView.this.gameSettings.deviceState.detectSize = progress + 50;
                tvDetectSize.setText(String.valueOf(progress + 50));

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
                KeyPropertyView.this.context.sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Reading getProgress() back shows the clamped value, so a stored 30 displays as 50 while
        // deviceState keeps 30 until the bar moves.
        tvDetectSize.setText(String.valueOf(sbDetectSize.getProgress() + 50));

        View vDetectSize = findViewById(R.id.ll_detect_size);
        // Uses the deviceState captured at the start of the constructor; the detect size row
        // appears only for a valid title.
        vDetectSize.setVisibility(deviceState.hasValidTitle() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the declared layout width captured at construction.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }
}

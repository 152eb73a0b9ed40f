/*
 * Builds a settings panel that edits two fields of the shared DeviceState singleton. evSensitivity
 * is kept in 1..10 and is driven by a seek bar plus minus and plus buttons. evLaunchMode is chosen
 * between 0 and 1 by two checkbox-style text views. The constructor clamps the stored sensitivity
 * before showing it, so the label, the bar and the state start out in agreement. Each control then
 * writes straight into the shared state and updates its own display. A tips line picks one of
 * three strings according to which motion sensors SensorPointerController holds.
 */
package app.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.SensorPointerController;
import com.ixvivel.game.util.DeviceState;

public final class ExpandVisionSettingView extends RelativeLayout {

    /**
     * Shared device state; every handler here reads and writes its deviceState fields directly,
     * with no local copy kept in this view.
     */
    public final DeviceState config;

    public final TextView valueView;

    public final SeekBar seekBar;

    public ExpandVisionSettingView(final Context context) {
        super(context);
        this.config = DeviceState.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.floatview_property_key_expand_vision, this);
        this.valueView = findViewById(R.id.value);
        // Clamp first so every control starts from a value it can reach; e.g. a stored 0 becomes 1
        // and a stored 15 becomes 10.
        if (config.deviceState.evSensitivity < 1)
            config.deviceState.evSensitivity = 1;
        if (config.deviceState.evSensitivity > 10)
            config.deviceState.evSensitivity = 10;
        this.valueView.setText(String.valueOf(config.deviceState.evSensitivity));
        this.seekBar = findViewById(R.id.seekbar);
        // Progress runs 0..10 below API 26, and dragging to 0 stores 1. The clamp above and the
        // minus button stop at 1.
        this.seekBar.setMax(10);
        // setMin exists only from API 26, so older devices keep a minimum of 0 and depend on the
        // listener's floor of 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SeekBar sb = seekBar;
            sb.setMin(1);
        }
        // The listener is attached after this call, so the initial progress is not written back
        // into the state.
        this.seekBar.setProgress(config.deviceState.evSensitivity);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The fromUser flag is ignored, so progress changes made by the minus and plus
                // buttons also pass through here.
                if (i < 1)
                    i = 1;
                config.deviceState.evSensitivity = i;
                valueView.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the stored value, not from the bar's progress; at 1 it stays 1. A
                // changed progress also fires onProgressChanged, which writes the same value.
                int value = config.deviceState.evSensitivity - 1;
                if (value < 1)
                    value = 1;
                seekBar.setProgress(value);
                valueView.setText(String.valueOf(value));
                config.deviceState.evSensitivity = value;
            }
        });
        findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the minus button: 9 becomes 10, and 10 stays 10.
                int value = config.deviceState.evSensitivity + 1;
                if (value > 10)
                    value = 10;
                seekBar.setProgress(value);
                valueView.setText(String.valueOf(value));
                config.deviceState.evSensitivity = value;
            }
        });
        // Both drawables are loaded once and shared by the two toggles, each shown as a left
        // compound drawable.
        Drawable drawableChecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        Drawable drawableUnchecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
        TextView launchModePress = findViewById(R.id.launch_mode_press);
        TextView launchModeClick = findViewById(R.id.launch_mode_click);
        launchModePress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the mode actually changes, so tapping the option that is already
                // selected does nothing. Press selects 0.
                if (config.deviceState.evLaunchMode != 0) {
                    launchModePress.setCompoundDrawablesWithIntrinsicBounds(drawableChecked, null, null, null);
                    launchModeClick.setCompoundDrawablesWithIntrinsicBounds(drawableUnchecked, null, null, null);
                    config.deviceState.evLaunchMode = 0;
                }
            }
        });
        launchModeClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click selects 1; a repeat tap is likewise ignored.
                if (config.deviceState.evLaunchMode != 1) {
                    launchModePress.setCompoundDrawablesWithIntrinsicBounds(drawableUnchecked, null, null, null);
                    launchModeClick.setCompoundDrawablesWithIntrinsicBounds(drawableChecked, null, null, null);
                    config.deviceState.evLaunchMode = 1;
                }
            }
        });
        // Any stored value other than 0 shows click as checked, though the handlers only ever
        // write 0 or 1.
        if (config.deviceState.evLaunchMode == 0) {
            launchModePress.setCompoundDrawablesWithIntrinsicBounds(drawableChecked, null, null, null);
            launchModeClick.setCompoundDrawablesWithIntrinsicBounds(drawableUnchecked, null, null, null);
        } else {
            launchModePress.setCompoundDrawablesWithIntrinsicBounds(drawableUnchecked, null, null, null);
            launchModeClick.setCompoundDrawablesWithIntrinsicBounds(drawableChecked, null, null, null);
        }
        TextView tips = findViewById(R.id.tips);
        int textId;
        // The gyroscope alone is enough for the first tips text.
        if (SensorPointerController.getInstance().gyroscope != null) {
            textId = R.string.expand_vision_tips;
        } else {
            // Without a gyroscope, the other two sensors together still allow expand vision
            SensorPointerController controller = SensorPointerController.getInstance();
            // Accelerometer and magnetometer are both required; either one alone falls through to
            // the no-sensor tips.
            if (controller.gyroscope != null || (controller.accelerometer != null && controller.magnetometer != null)) {
                textId = R.string.expand_vision_no_gyroscope_tips;
            } else {
                textId = R.string.expand_vision_no_sensor_tips;
            }
        }
        tips.setText(textId);
    }

}

/*
 * Builds the slide-property panel that edits three fields of the shared DeviceState: slideRange,
 * slideTime and slideDelay. Each field gets a seek bar, a value label and minus and plus buttons.
 * Every control writes straight into settings.deviceState, so a change reaches the shared state at
 * once, with no separate save step in this view. Stored values that are out of range are reset
 * before the controls read them. The range's limit comes from the display width, while time and
 * delay are whole hundredths capped at 96 and stepped by 2 with the buttons.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.DeviceState;

public final class PropertySlideView extends RelativeLayout {
    public final DeviceState settings;
    public final SeekBar seekBar1;
    public final TextView valueView1;
    public final SeekBar seekBar2;
    public final TextView valueView2;
    public final SeekBar seekBar3;
    public final TextView valueView3;
    /**
     * Upper bound for the range seek bar and plus button, computed once in the constructor.
     */
    public final int maxValue;

    public PropertySlideView(Context context) {
        super(context);

        this.settings = DeviceState.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_slide, this);
        // Three quarters of the display width, using integer division. For example, a width of
        // 1920 gives 1920 * 3 / 4 = 1440, and 1081 gives 3243 / 4 = 810, with the fraction
        // dropped.
        maxValue = DeviceInfo.getInstance().getDisplayWidth() * 3 / 4;

        // The description follows slideStyle. A value outside 0 to 7 matches no case and leaves
        // the layout's own text.
        TextView descView = (TextView) findViewById(R.id.desc);
        // 方向 0-7：上、下、左、右、左上、右上、左下、右下
        switch (settings.deviceState.slideStyle) {
            case 3:
                descView.setText(R.string.property_setting_slide_right_desc);
                break;
            case 2:
                descView.setText(R.string.property_setting_slide_left_desc);
                break;
            case 1:
                descView.setText(R.string.property_setting_slide_down_desc);
                break;
            case 0:
                descView.setText(R.string.property_setting_slide_up_desc);
                break;
            case 7:
                descView.setText(R.string.property_setting_slide_right_down_desc);
                break;
            case 6:
                descView.setText(R.string.property_setting_slide_left_down_desc);
                break;
            case 5:
                descView.setText(R.string.property_setting_slide_right_up_desc);
                break;
            case 4:
                descView.setText(R.string.property_setting_slide_left_up_desc);
                break;
        }

        valueView1 = (TextView) findViewById(R.id.value_1);
        // A stored range below 0 or above maxValue is replaced by maxValue before the bar and
        // label read it. The reset is written back into the shared state.
        if (settings.deviceState.slideRange < 0 || settings.deviceState.slideRange > maxValue)
            settings.deviceState.slideRange = maxValue;
        valueView1.setText(String.valueOf(settings.deviceState.slideRange));
        seekBar1 = (SeekBar) findViewById(R.id.seekbar_1);
        seekBar1.setMax(maxValue);
        seekBar1.setProgress(settings.deviceState.slideRange);
        // Dragging writes each progress value to slideRange and the label exactly, with no
        // rounding.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.deviceState.slideRange = progress;
                valueView1.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((Button) findViewById(R.id.btn_minus_1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus and plus buttons step by 1 and clamp to 0..maxValue. setProgress also
                // fires onProgressChanged, which writes the same value, so the two writes agree.
                int value = settings.deviceState.slideRange;
                value--;
                if (value < 0)
                    value = 0;
                seekBar1.setProgress(value);
                valueView1.setText(String.valueOf(value));
                settings.deviceState.slideRange = value;
            }
        });
        ((Button) findViewById(R.id.btn_plus_1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = settings.deviceState.slideRange;
                value++;
                if (value > maxValue)
                    value = maxValue;
                seekBar1.setProgress(value);
                valueView1.setText(String.valueOf(value));
                settings.deviceState.slideRange = value;
            }
        });

        valueView2 = (TextView) findViewById(R.id.value_2);
        // Time is an integer count of hundredths. Anything outside 0 to 96, the seek bar's max,
        // resets to 96.
        if (settings.deviceState.slideTime < 0 || settings.deviceState.slideTime > 96)
            settings.deviceState.slideTime = 96;
        // The label divides by 100, so a stored 48 shows as 0.48 and 96 shows as 0.96.
        valueView2.setText(String.valueOf(settings.deviceState.slideTime / 100F));
        seekBar2 = (SeekBar) findViewById(R.id.seekbar_2);
        seekBar2.setMax(96);
        seekBar2.setProgress(settings.deviceState.slideTime);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.deviceState.slideTime = progress;
                // Only the label is rounded down to an even number; slideTime keeps the raw
                // progress. For example, progress 37 stores 37 but shows 36 / 100 = 0.36.
                progress = progress / 2 * 2;
                valueView2.setText(String.valueOf(progress / 100F));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((Button) findViewById(R.id.btn_minus_2)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = settings.deviceState.slideTime;
                // The buttons step by 2 and clamp to 0..96. From an odd value such as 37, plus
                // gives 39. setProgress first sets the label to 0.38, but the button's own setText
                // runs after it, so 0.39 is what stays.
                value -= 2;
                if (value < 0)
                    value = 0;
                seekBar2.setProgress(value);
                valueView2.setText(String.valueOf(value / 100F));
                settings.deviceState.slideTime = value;
            }
        });
        ((Button) findViewById(R.id.btn_plus_2)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = settings.deviceState.slideTime;
                value += 2;
                if (value > 96)
                    value = 96;
                seekBar2.setProgress(value);
                valueView2.setText(String.valueOf(value / 100F));
                settings.deviceState.slideTime = value;
            }
        });

        valueView3 = (TextView) findViewById(R.id.value_3);
        // Delay follows the same rules as time: hundredths, reset to 96 when out of range.
        if (settings.deviceState.slideDelay < 0 || settings.deviceState.slideDelay > 96)
            settings.deviceState.slideDelay = 96;
        valueView3.setText(String.valueOf(settings.deviceState.slideDelay / 100F));
        seekBar3 = (SeekBar) findViewById(R.id.seekbar_3);
        seekBar3.setMax(96);
        seekBar3.setProgress(settings.deviceState.slideDelay);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.deviceState.slideDelay = progress;
                // As with time, only the displayed delay is rounded down to even; slideDelay holds
                // the raw progress.
                progress = progress / 2 * 2;
                valueView3.setText(String.valueOf(progress / 100F));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((Button) findViewById(R.id.btn_minus_3)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = settings.deviceState.slideDelay;
                // Same 2-step move and 0..96 clamp as the time buttons, with the label write again
                // coming after setProgress.
                value -= 2;
                if (value < 0)
                    value = 0;
                seekBar3.setProgress(value);
                valueView3.setText(String.valueOf(value / 100F));
                settings.deviceState.slideDelay = value;
            }
        });
        ((Button) findViewById(R.id.btn_plus_3)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = settings.deviceState.slideDelay;
                value += 2;
                if (value > 96)
                    value = 96;
                seekBar3.setProgress(value);
                valueView3.setText(String.valueOf(value / 100F));
                settings.deviceState.slideDelay = value;
            }
        });
    }
}

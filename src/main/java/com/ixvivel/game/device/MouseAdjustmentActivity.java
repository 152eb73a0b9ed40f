package com.ixvivel.game.device;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

/**
 * Adjusts the intensity of the PC's current weapon over the PC link (opened from the device tab's
 * intensity entry while the link is up). Each change is sent as SET_INTENSITY; reset goes back to
 * DEFAULT_VALUE.
 */
public class MouseAdjustmentActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 100;

    public SeekBar seekBar;
    public TextView valueText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devscreens_mouse_adjustment);
        findViewById(R.id.back).setOnClickListener(new ActivityClickListener(this, 0));
        PcConnection connection = PcConnection.getInstance();
        ((TextView) findViewById(R.id.devscreens_adjust_weapon)).setText(connection.weaponName != null ? connection.weaponName : "");
        valueText = findViewById(R.id.devscreens_adjust_value);
        seekBar = findViewById(R.id.devscreens_adjust_seekbar);
        seekBar.setProgress(connection.intensity);
        valueText.setText(String.valueOf(connection.intensity));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                if (fromUser) {
                    setIntensity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        findViewById(R.id.devscreens_adjust_reset).setOnClickListener(v -> {
            seekBar.setProgress(DEFAULT_VALUE);
            setIntensity(DEFAULT_VALUE);
        });
    }

    /** Sends the intensity of the current weapon, keeping its left and right values. */
    public final void setIntensity(int intensity) {
        PcConnection connection = PcConnection.getInstance();
        if (!connection.connected || intensity == connection.intensity) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "SET_INTENSITY");
            object.put("id", connection.weaponId);
            object.put("intensity", intensity);
            object.put("intensity_left", connection.intensityLeft);
            object.put("intensity_right", connection.intensityRight);
            connection.sendString(object.toString());
            connection.intensity = intensity;
        } catch (Exception ignored) {
        }
    }
}

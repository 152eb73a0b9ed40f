/*
 * Builds the panel that edits the height and launch mode of the page template held in DeviceState.
 * Height is an integer from 0 to 1000, shown as height/1000 with two decimals, and is set by a
 * seek bar or by minus and plus buttons that step by 10. Three mode options are wired to the
 * press, release and long press listeners. Those listeners share this view's joystickSettings,
 * seekBar, valueText and savedValue.
 */
package app.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

import java.util.Locale;

public final class RepushJoystickSettingView extends RelativeLayout {
	public RepushJoystickSettingView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.floatview_property_key_repush_joystick, this);
		
		DeviceState config = DeviceState.getInstance();
		joystickSettings = config.deviceState.pageTemplate;
		
		valueText = findViewById(R.id.value);
		// Unlike the mouse settings, an out-of-range height is clamped to the nearest end, so 1200
		// becomes 1000.
		if (joystickSettings.height < 0) {
			joystickSettings.height = 0;
		} else if (joystickSettings.height > 1000) {
			joystickSettings.height = 1000;
		}
		// savedValue starts at the clamped height so that leaving long press mode can restore it.
		savedValue = joystickSettings.height;
		valueText.setText(String.format(Locale.getDefault(), "%.2f", (float) joystickSettings.height / 1000));
		
		seekBar = findViewById(R.id.seekbar);
		seekBar.setMax(1000);
		// setMin exists only from API 26; on older versions the slider minimum is already 0.
		if (Build.VERSION.SDK_INT >= 26) {
			seekBar.setMin(0);
		}
		seekBar.setProgress(joystickSettings.height);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				joystickSettings.height = i;
				valueText.setText(String.format(Locale.getDefault(), "%.2f", (float) joystickSettings.height / 1000));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			
			}
		});
		//减
		((Button) findViewById(R.id.btn_minus)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value steps down by 10 and floors at 0, so from 5 the next tap gives 0 and
				// the label reads zero.
				int value = joystickSettings.height - 10;
				if (value < 0) {
					value = 0;
				}
				seekBar.setProgress(value);
				
				float fvalue = value / 1000.f;
				valueText.setText(String.format(Locale.getDefault(), "%.2f", fvalue));
				
				joystickSettings.height = value;
			}
		});
		//加
		((Button) findViewById(R.id.btn_plus)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From 995 a tap gives 1005, which is capped to 1000 and shown as 1.00.
				int value = joystickSettings.height + 10;
				if (value > 1000) {
					value = 1000;
				}
				seekBar.setProgress(value);
				
				float fvalue = value / 1000.f;
				valueText.setText(String.format(Locale.getDefault(), "%.2f", fvalue));
				
				joystickSettings.height = value;
			}
		});
		
		final Drawable checked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
		final Drawable unchecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
		
		final TextView pressView = findViewById(R.id.launch_mode_press);
		final TextView releaseView = findViewById(R.id.launch_mode_release);
		final TextView longPressView = findViewById(R.id.launch_mode_long_press);
		
		// The press listener takes checked first while the other two take unchecked first,
		// matching the parameter order of their constructors.
		pressView.setOnClickListener(new PressModeClickListener(
				checked, unchecked, pressView, releaseView, longPressView,
				RepushJoystickSettingView.this));
		releaseView.setOnClickListener(new ReleaseModeClickListener(
				unchecked, checked, pressView, releaseView, longPressView,
				RepushJoystickSettingView.this));
		longPressView.setOnClickListener(new LongPressModeClickListener(
				unchecked, checked, pressView, releaseView, longPressView,
				RepushJoystickSettingView.this));
		
		// mode 2: press, 3: release, otherwise long press
		if (joystickSettings.rows == 2) {
			pressView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
			releaseView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
		} else {
			pressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
			if (joystickSettings.rows == 3) {
				releaseView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
			} else {
				releaseView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				longPressView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
				// Returning here keeps the line below from unchecking the long press option.
				return;
			}
		}
		longPressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
	}
	
	
	public final SettingsGroup joystickSettings;
	/**
	 * This is written at construction and by the long press listener when that mode is entered.
	 * The press and release listeners read it.
	 */
	public int savedValue;
	public final SeekBar seekBar;
	public final TextView valueText;
}

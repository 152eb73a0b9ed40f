/*
 * Builds a settings panel that edits values held in the shared DeviceState. It covers
 * mouseTargetedPercent from 0 to 200 and mouseTargetedMovable from 0 to a tenth of the oriented
 * screen height, each through a seek bar plus minus and plus buttons that step by one. It also
 * covers two mutually exclusive flags, mouseTargetedTrigger and mouseTargetedFast. The views only
 * mirror config.deviceState, and every handler writes the new value there directly before
 * refreshing its label. Stored values outside their range are reset once, when the view is built.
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

public final class MouseTargetedSettingView extends RelativeLayout {
	public MouseTargetedSettingView(Context context) {
		super(context);
		this.context = context;
		config = DeviceState.getInstance();
		LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_mouse_targeted, this);
		// This is integer division: a 1080-pixel height gives 108, while a height under 10 gives 0
		// and leaves the movable slider with no range.
		maxMovable = DeviceInfo.getInstance().screenHeightOriented() / 10;
		
		//mouse targeted range
		valueText = findViewById(R.id.value);
		// An out-of-range percent such as 250 or -5 falls back to 100 rather than being clamped to
		// the nearest end.
		if (config.deviceState.mouseTargetedPercent < 0 || config.deviceState.mouseTargetedPercent > 200) {
			config.deviceState.mouseTargetedPercent = 100;
		}
		valueText.setText(config.deviceState.mouseTargetedPercent + "%");
	
		seekBar = findViewById(R.id.seekbar);
		//seekbar
		seekBar.setMax(200);
		// The range check above must run first, because the slider's max is 200 and the label
		// shows the stored value unchanged.
		seekBar.setProgress(config.deviceState.mouseTargetedPercent);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// This also fires when a button calls setProgress with a changed value, so in that
				// case the same percent is stored twice.
				config.deviceState.mouseTargetedPercent = i;
				valueText.setText(config.deviceState.mouseTargetedPercent + "%");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			
			}
		});
		
		//减
		Button btnMinus = findViewById(R.id.btn_minus);
		btnMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The step starts from the stored value, not from the slider. At 0 the value stays
				// 0 and the slider does not change.
				int value = config.deviceState.mouseTargetedPercent;
				value--;
				if (value < 0) {
					value = 0;
				}
				seekBar.setProgress(value);
				config.deviceState.mouseTargetedPercent = value;
				valueText.setText(config.deviceState.mouseTargetedPercent + "%");
			}
		});
		
		//加
		Button btnPlus = findViewById(R.id.btn_plus);
		btnPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value steps up by one and stops at 200, the same as the slider's max.
				int value = config.deviceState.mouseTargetedPercent;
				value++;
				if (value > 200) {
					value = 200;
				}
				seekBar.setProgress(value);
				config.deviceState.mouseTargetedPercent = value;
				valueText.setText(config.deviceState.mouseTargetedPercent + "%");
			}
		});
		
		// trigger
		final Button triggerCheckbox = findViewById(R.id.checkbox_mouse_targeted_trigger);
		final Button fastCheckbox = findViewById(R.id.checkbox_mouse_targeted_fast);
		// trigger and fast exclude each other
		findViewById(R.id.ll_checkbox_mouse_targeted_trigger).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps land on the row container, not on the checkbox Button. The flag toggles
				// between 1 and 0, and switching it to 1 also clears fast if fast was on.
				if (config.deviceState.mouseTargetedTrigger == 1) {
					config.deviceState.mouseTargetedTrigger = 0;
					triggerCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
				} else {
					config.deviceState.mouseTargetedTrigger = 1;
					triggerCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
					
					if (config.deviceState.mouseTargetedFast == 1) {
						config.deviceState.mouseTargetedFast = 0;
						fastCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
					}
				}
			}
		});
		// The initial drawable follows the stored flag, and any value other than 1 shows as
		// unchecked.
		if (config.deviceState.mouseTargetedTrigger == 1) {
			triggerCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
		} else {
			triggerCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
		}
		
		// fast
		findViewById(R.id.ll_checkbox_mouse_targeted_fast).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This mirrors the trigger handler: turning fast on turns trigger off.
				if (config.deviceState.mouseTargetedFast == 1) {
					config.deviceState.mouseTargetedFast = 0;
					fastCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
				} else {
					config.deviceState.mouseTargetedFast = 1;
					fastCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
					
					if (config.deviceState.mouseTargetedTrigger == 1) {
						config.deviceState.mouseTargetedTrigger = 0;
						triggerCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
					}
				}
			}
		});
		if (config.deviceState.mouseTargetedFast == 1) {
			fastCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
		} else {
			fastCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
		}
		
		// mouse movable range
		movableValueText = findViewById(R.id.value_movable);
		// Unlike the percent, an out-of-range movable value resets to 0. A value saved on a taller
		// screen can exceed this screen's maxMovable and is reset here.
		if (config.deviceState.mouseTargetedMovable < 0 || config.deviceState.mouseTargetedMovable > maxMovable) {
			config.deviceState.mouseTargetedMovable = 0;
		}
		movableValueText.setText(String.valueOf(config.deviceState.mouseTargetedMovable));
		
		movableSeekBar = findViewById(R.id.seekbar_movable);
		movableSeekBar.setMax(maxMovable);
		movableSeekBar.setProgress(config.deviceState.mouseTargetedMovable);
		movableSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				config.deviceState.mouseTargetedMovable = i;
				movableValueText.setText(String.valueOf(i));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			
			}
		});
		
		//减
		Button btnMinusMovable = findViewById(R.id.btn_minus_movable);
		btnMinusMovable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value steps down by one with a floor of 0, taken from the stored value
				// rather than the slider position.
				int value = config.deviceState.mouseTargetedMovable;
				value--;
				if (value < 0) {
					value = 0;
				}
				movableSeekBar.setProgress(value);
				config.deviceState.mouseTargetedMovable = value;
				movableValueText.setText(String.valueOf(value));
			}
		});
		
		//加
		Button btnPlusMovable = findViewById(R.id.btn_plus_movable);
		btnPlusMovable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = config.deviceState.mouseTargetedMovable;
				value++;
				// The cap is maxMovable, the same limit as the slider.
				if (value > maxMovable) {
					value = maxMovable;
				}
				movableSeekBar.setProgress(value);
				config.deviceState.mouseTargetedMovable = value;
				movableValueText.setText(String.valueOf(value));
			}
		});
	}
	
	public final Context context;
	public final DeviceState config;
	/**
	 * This is the upper bound for mouseTargetedMovable, fixed when the view is built.
	 */
	public final int maxMovable;
	
	public final SeekBar seekBar;
	public final TextView valueText;
	
	public final SeekBar movableSeekBar;
	public final TextView movableValueText;
}

/*
 * Builds a settings panel for three values kept on the shared DeviceState singleton: a 0–10
 * sensitivity step (lvAlpha) shown as 0.0–1.0, a launch mode (lvLaunchMode) picked from three
 * exclusive checkbox labels, and a mouse factor (lvMouseFactor) of 1–5. The constructor wires each
 * value's controls, and every listener writes straight into DeviceState, so edits need no separate
 * save step. Out-of-range stored values are repaired before the controls are initialised.
 */
package app.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

public final class KeyLockVisionView extends RelativeLayout {
	/**
	 * Shared singleton; every listener below reads and writes through its deviceState field, so
	 * other holders of the same instance see each change.
	 */
	public final DeviceState state = DeviceState.getInstance();

	public KeyLockVisionView(final Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.floatview_property_key_lock_vision, this);
		{
			// 灵敏度滑块控制
			final TextView valueText = (TextView) findViewById(R.id.value);
			int intensity = state.deviceState.lvAlpha;
			// Only values above 10 are repaired, to the midpoint 5, and the repair is written back
			// so the stored value matches what the bar shows.
			if (intensity > 10) {
				intensity = 5;
				state.deviceState.lvAlpha = 5;
			}
			// Shown as a tenth of the step, e.g. 7 becomes "0.7".
			valueText.setText(String.valueOf(intensity / 10.0f));
			final SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
			// Max is set before the progress so the 0–10 range is in force, and the listener is
			// attached afterwards, so this initial setProgress does not write to lvAlpha.
			seekBar.setMax(10);
			seekBar.setProgress(intensity);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					// Runs for drags and for the buttons' setProgress calls below, keeping lvAlpha
					// and the label in step with the bar.
					state.deviceState.lvAlpha = progress;
					String value = String.valueOf(progress / 10.0f);
					valueText.setText(value);
				}
			});

			((Button) findViewById(R.id.btn_minus)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps down from the stored value rather than the bar and clamps at 0;
					// setProgress also triggers onProgressChanged when the value changes, so the
					// last two writes repeat what it already did.
					int progress = state.deviceState.lvAlpha;
					progress -= 1;
					if (progress < 0)
						progress = 0;
					seekBar.setProgress(progress);
					String value = String.valueOf(progress / 10.0f);
					valueText.setText(value);
					state.deviceState.lvAlpha = progress;
				}
			});

			((Button) findViewById(R.id.btn_plus)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = state.deviceState.lvAlpha;
					progress += 1;
					// Mirror of the minus button, clamped at the bar's max of 10, e.g. 10 stays
					// 10.
					if (progress > 10)
						progress = 10;
					seekBar.setProgress(progress);
					String value = String.valueOf(progress / 10.0f);
					valueText.setText(value);
					state.deviceState.lvAlpha = progress;
				}
			});
		}
		{
			// 启动方式复选框控制
			final Drawable checked = context.getResources().getDrawable(
					R.drawable.float_setting_icon_checkbox_checked);
			final Drawable unchecked = context.getResources().getDrawable(
					R.drawable.float_setting_icon_checkbox_unchecked);
			// Codes held in lvLaunchMode: 0 for press, 1 for click, 2 for mouse; a label shows the
			// checked icon only while it is the current mode.
			final TextView pressRef = (TextView) findViewById(R.id.launch_mode_press);
			final TextView clickRef = (TextView) findViewById(R.id.launch_mode_click);
			final TextView mouseRef = (TextView) findViewById(R.id.launch_mode_mouse);
			pressRef.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the mode already selected does nothing; otherwise all three icons
					// are redrawn so exactly one is checked.
					if (state.deviceState.lvLaunchMode != 0) {
						pressRef.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
						clickRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
						mouseRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
						state.deviceState.lvLaunchMode = 0;
					}
				}
			});
			clickRef.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state.deviceState.lvLaunchMode != 1) {
						pressRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
						clickRef.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
						mouseRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
						state.deviceState.lvLaunchMode = 1;
					}
				}
			});
			mouseRef.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state.deviceState.lvLaunchMode != 2) {
						pressRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
						clickRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
						mouseRef.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
						state.deviceState.lvLaunchMode = 2;
					}
				}
			});
			// 初始化选中
			switch (state.deviceState.lvLaunchMode) {
			case 0:
				pressRef.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
				clickRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				mouseRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				break;
			case 1:
				pressRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				clickRef.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
				mouseRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				break;
			// Any value other than 0 or 1 lands here and shows mouse as checked, but lvLaunchMode
			// itself is left unchanged.
			default:
				pressRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				clickRef.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
				mouseRef.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
				break;
			}
		}//mouse factor
		{
			final TextView mouseFactorValue = (TextView) findViewById(R.id.mouse_factor_value);
			int mouseFactor = state.deviceState.lvMouseFactor;
			// Valid factors are 1 to 5; anything outside is reset to the middle value 3 and
			// stored.
			if (mouseFactor > 5 || mouseFactor < 1){
				mouseFactor = 3;
				state.deviceState.lvMouseFactor = mouseFactor;
			}
			mouseFactorValue.setText(String.valueOf(mouseFactor));
			final SeekBar factorSeekBar = (SeekBar) findViewById(R.id.mouse_factor_seekbar);
			factorSeekBar.setMax(4);
			// The bar runs 0 to 4 and holds factor minus one, e.g. factor 3 sits at progress 2.
			factorSeekBar.setProgress(mouseFactor - 1);
			factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

					// Undo the offset: progress 4 gives factor 5.
					int factor = progress + 1;
					state.deviceState.lvMouseFactor = factor;
					mouseFactorValue.setText(String.valueOf(factor));
				}
			});
			((Button) findViewById(R.id.mouse_factor_btn_minus)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int factor = state.deviceState.lvMouseFactor;
					factor -= 1;
					if (factor < 1)
						factor = 1;
					// Clamp the factor at 1 first, then convert to bar progress, so factor 1 maps
					// to progress 0.
					int progress = factor;
					progress -= 1;
					factorSeekBar.setProgress(progress);
					mouseFactorValue.setText(String.valueOf(factor));
					state.deviceState.lvMouseFactor = factor;
				}
			});

			((Button) findViewById(R.id.mouse_factor_btn_plus)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int factor = state.deviceState.lvMouseFactor;
					factor += 1;
					if (factor > 5)
						factor = 5;
					// Clamped at 5, so the bar never goes past its max of 4.
					int progress = factor;
					progress -= 1;

					factorSeekBar.setProgress(progress);
					mouseFactorValue.setText(String.valueOf(factor));
					state.deviceState.lvMouseFactor = factor;
				}
			});
		}
	}
}

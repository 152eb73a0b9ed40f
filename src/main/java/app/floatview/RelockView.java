/*
 * Builds the panel for a width value and a trigger mode, both stored in the shared page template
 * settings. Width is an integer from 0 to 1000, shown as thousandths with two decimals and edited
 * by a slider or by minus and plus buttons that step by 10. Three text options choose the mode.
 * Each option's own listener updates the icons and the mode code, and reaches savedWidth, the
 * slider and the label through this view's public fields.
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

public final class RelockView extends RelativeLayout {
	public final SettingsGroup settings;
	public final SeekBar seekBar;
	public final TextView valueText;
	// Value kept while long-press mode forces the width to 0
	public int savedWidth;

	public RelockView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.floatview_property_key_relock_mouse, this);
		this.settings = DeviceState.getInstance().deviceState.pageTemplate;
		this.valueText = (TextView) this.findViewById(R.id.value);
		// Clamps the stored width into 0..1000 before it reaches the slider and the label.
		if (this.settings.width < 0) {
			this.settings.width = 0;
		} else if (this.settings.width > 1000) {
			this.settings.width = 1000;
		}

		// savedWidth starts at the current width; if the view opens in long press with width 0,
		// leaving long press restores 0.
		this.savedWidth = this.settings.width;
		// Example: width 250 shows "0.25".
		this.valueText.setText(String.format(Locale.getDefault(), "%.2f", this.settings.width / 1000.0F));
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		this.seekBar.setMax(1000);
		// setMin exists only from API 26; on older versions the slider minimum is already 0.
		if (Build.VERSION.SDK_INT >= 26) {
			this.seekBar.setMin(0);
		}

		this.seekBar.setProgress(this.settings.width);
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				RelockView.this.settings.width = progress;
				RelockView.this.valueText.setText(String.format(Locale.getDefault(), "%.2f", (float) RelockView.this.settings.width / 1000.0F));
			}

			@Override
			public final void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public final void onStopTrackingTouch(SeekBar bar) {
			}
		});
		((Button) this.findViewById(R.id.btn_minus)).setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Each press moves 10 units, or 0.01 on the label; e.g. 5 becomes 0 rather than
				// -5.
				int v = RelockView.this.settings.width - 10;
				if (v < 0) {
					v = 0;
				}

				RelockView.this.seekBar.setProgress(v);
				RelockView.this.valueText.setText(String.format(Locale.getDefault(), "%.2f", v / 1000.0F));
				RelockView.this.settings.width = v;
			}
		});
		((Button) this.findViewById(R.id.btn_plus)).setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				int v = RelockView.this.settings.width + 10;
				if (v > 1000) {
					v = 1000;
				}

				RelockView.this.seekBar.setProgress(v);
				RelockView.this.valueText.setText(String.format(Locale.getDefault(), "%.2f", v / 1000.0F));
				RelockView.this.settings.width = v;
			}
		});
		Drawable checkedIcon = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
		Drawable uncheckedIcon = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
		TextView pressView = (TextView) this.findViewById(R.id.launch_mode_press);
		TextView releaseView = (TextView) this.findViewById(R.id.launch_mode_release);
		TextView longPressView = (TextView) this.findViewById(R.id.launch_mode_long_press);
		// All three listeners share the same two drawables, but their constructors take them in
		// different orders.
		pressView.setOnClickListener(new PressModeListener(checkedIcon, uncheckedIcon, pressView, releaseView, longPressView, this));
		releaseView.setOnClickListener(new ReleaseModeListener(uncheckedIcon, checkedIcon, pressView, releaseView, longPressView, this));
		longPressView.setOnClickListener(new LongPressModeListener(uncheckedIcon, checkedIcon, pressView, releaseView, longPressView, this));
		// Mode codes: 2 = press, 3 = release, anything else = long press
		if (this.settings.columns == 2) {
			pressView.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
			releaseView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
		} else {
			pressView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
			if (this.settings.columns == 3) {
				releaseView.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
			} else {
				releaseView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
				longPressView.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
				return;
			}
		}

		longPressView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
	}
}

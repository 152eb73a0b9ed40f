/*
 * Wires a label, a value text, a SeekBar and minus/plus buttons into one integer control over
 * min..max. The SeekBar holds the value minus min, so progress 0 means min. Each change made
 * through the bar or the buttons redraws the value text via formatValue and reports the value,
 * with this row's tag, to the listener.
 */
package app.floatview;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;

//SeekBar row with minus and plus buttons
public final class SeekBarRow
{
	public final View rowView;
	
	public int max;
	public int min;

	/**
	 * If formatValue returns null, the row shows the raw value followed by "%".
	 */
	public static interface ValueListener {
		public void onValueChanged(int val, int tag);
		public String formatValue(int val);
	}

	public SeekBarRow(View initRootView, int startVal, int endVal, int setVal, int tagVal, ValueListener vl) {
		rowView = initRootView;
		min = startVal;
		max = endVal;
		index = tagVal;
		formatter = vl;

		label     = (TextView) rowView.findViewById(R.id.label);
		valueText = (TextView) rowView.findViewById(R.id.ratio);
		seekBar   = (SeekBar)  rowView.findViewById(R.id.seekbar);
		
		// Example: min 50, max 150 and setVal 100 give a bar max of 100 and progress 50, shown as
		// formatValue(100) or "100%".
		seekBar.setMax(max - min);
		seekBar.setProgress(setVal - min);
		
		String formatStr = vl.formatValue(seekBar.getProgress() + min);
		valueText.setText((formatStr== null)? (seekBar.getProgress() + min + "%") : formatStr);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String formatStr = formatter.formatValue(seekBar.getProgress() + min);
				valueText.setText((formatStr== null)? (seekBar.getProgress() + min + "%") : formatStr);
				formatter.onValueChanged(progress + min, index);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {/*nothing*/}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {/*nothing*/}
		});
		
		minusButton = (Button) rowView.findViewById(R.id.minus);
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps one below the current progress, clamped at 0 so the value never drops
				// under min.
				int progress = seekBar.getProgress() - 1;
				if (progress < 0) progress = 0;

				seekBar.setProgress(progress);

				String formatStr = formatter.formatValue(seekBar.getProgress() + min);
				valueText.setText((formatStr== null)? (seekBar.getProgress() + min + "%") : formatStr);
				formatter.onValueChanged(progress + min, index);
			}
		});

		plusButton = (Button) rowView.findViewById(R.id.plus);
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps one up, clamped at the bar's max so the value never exceeds max.
				int progress = seekBar.getProgress() + 1;
				if (progress > seekBar.getMax()) progress = seekBar.getMax();

				seekBar.setProgress(progress);

				String formatStr = formatter.formatValue(seekBar.getProgress() + min);
				valueText.setText((formatStr== null)? (seekBar.getProgress() + min + "%") : formatStr);
				formatter.onValueChanged(progress + min, index);
			}
		});
	}
	
	/**
	 * Converts the zero-based progress back to the real value.
	 */
	public int getValue() {
		return (min + seekBar.getProgress());
	}

	public void enableControls(boolean set) {
		seekBar.setEnabled(set);
		minusButton.setEnabled(set);
		plusButton.setEnabled(set);
	}

	/**
	 * Takes a real value, not a progress, and the SeekBar clamps the resulting offset to its
	 * range.
	 */
	public void setProgressValue(int val) {
		seekBar.setProgress(val - min);
	}
	
	/**
	 * Progress is kept as is, so the shown value moves with the new min: progress 30 with min
	 * changed from 0 to 10 now shows 40.
	 */
	public void setRange(int minVal, int maxVal) {
		min = minVal;
		max = maxVal;
		seekBar.setMax(max-min);
		String formatStr = formatter.formatValue(seekBar.getProgress() + min);
		valueText.setText((formatStr== null)? (seekBar.getProgress() + min + "%") : formatStr);
	}

	public void setLabel(String newLabel) {
		label.setText(newLabel);
		// A null or empty label hides the view so it takes no space.
		label.setVisibility(TextUtils.isEmpty(newLabel) ? View.GONE : View.VISIBLE);
	}

	public final TextView label;
	public final TextView valueText;
	public final SeekBar   seekBar;
	public final Button    minusButton;
	public final Button    plusButton;
	public final ValueListener formatter;
	/**
	 * Tag passed back to onValueChanged so rows sharing one listener can be told apart.
	 */
	public final int index;
}

/*
 * Builds a panel whose spinner lists every KeyMap entry by label, letting the user choose the key
 * event stored in DeviceState.keyEventCode. The initial selection is the first entry whose scan
 * code equals the stored code; when the stored code is 0, entries are also checked for an
 * identifier equal to the stored title, and the first match is selected and its scan code stored.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.miracletek.game.R;
import com.ixvivel.game.device.KeyMap;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

public final class KeySingleTouchView extends RelativeLayout {
	public KeySingleTouchView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.floatview_property_key_singletouch_key_event, this);
		final DeviceState state = DeviceState.getInstance();
		final KeyMap keyMap = KeyMap.getInstance();
		// init
		final ArrayList<String> labels = new ArrayList<String>();
		// Labels keep KeyMap order, so a spinner position is also an index into keyMap.keys, which
		// KeySpinnerListener relies on.
		for (final KeyMap.KeyEntry entry : keyMap.keys)
			labels.add(entry.label);
		final Spinner spinner = (Spinner) findViewById(R.id.key_spinner);
		spinner.setAdapter(new ArrayAdapter<String>(context, R.layout.settings_spinner_item, R.id.text, labels));
		spinner.setOnItemSelectedListener(new KeySpinnerListener(state, keyMap));
		for (int i = 0; i < keyMap.keys.size(); ++i) {
			if (keyMap.keys.get(i).scanCode == state.deviceState.keyEventCode) {
				spinner.setSelection(i);
				break;
			}
		}
		// 如果selectedIndex不对，尝试按照title查询
		if (state.deviceState.keyEventCode == 0) {
			for (int i = 0; i < keyMap.keys.size(); ++i) {
				if (keyMap.keys.get(i).identifier.equals(state.deviceState.title)) {
					state.deviceState.keyEventCode = keyMap.keys.get(i).scanCode;
					spinner.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Both lifecycle overrides only call the superclass.
	 */
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}

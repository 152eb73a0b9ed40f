/*
 * Writes the scan code of the chosen spinner entry into the shared DeviceState.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.game.device.KeyMap;
import com.ixvivel.game.util.DeviceState;

public final class KeySpinnerListener implements AdapterView.OnItemSelectedListener {
	private final DeviceState deviceState;
	private final KeyMap keyMap;

	public KeySpinnerListener(final DeviceState deviceState, final KeyMap keyMap) {
		this.deviceState = deviceState;
		this.keyMap = keyMap;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes keyMap.keys directly, so the adapter must list entries in KeyMap order;
		// losing the selection leaves keyEventCode unchanged.
		deviceState.deviceState.keyEventCode = keyMap.keys.get(position).scanCode;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}

/*
 * Spinner for choosing which simulated key the current device uses. Each key that the device
 * config marks as simulated adds its label to the spinner and its first protocol byte to keyCodes
 * at the same index. A selection writes that code into the shared page template's offset, and
 * construction preselects the entry whose code matches the stored offset.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

/**
 * Simulator key selector
 */

public final class SimulatorKeySelector
extends RelativeLayout {

    // ------------------------------------------------------------
    // Members
    public final SettingsGroup config;
    /**
     * Kept index-for-index with the spinner's strings, so a spinner position maps straight to a
     * key code.
     */
    public final ArrayList keyCodes = new ArrayList();

    // ------------------------------------------------------------
    // Constructors
    public SimulatorKeySelector(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_fire_simulator, this);
        final DeviceState deviceState = DeviceState.getInstance();
        // The template object comes from DeviceState itself, so selections write straight into the
        // device's state.
        config = deviceState.deviceState.pageTemplate;
        final Device.DeviceConfig deviceConfig = deviceState.getDeviceConfig();
        final ArrayList<String> strings = new ArrayList<String>();
        for (String keyName : deviceConfig.getKeyNames()) {
            if (deviceConfig.isSimulated(keyName)) {
                strings.add(deviceConfig.getLabel(keyName));
                // Only the first protocol byte is used; widening a byte to int keeps its sign, so
                // a byte with the high bit set is stored as a negative number.
                final byte byteKey = ((Byte)deviceConfig.getProtocolKeyList(keyName).get(0)).byteValue();
                keyCodes.add(Integer.valueOf(byteKey));
            }
        }
        // select
        final Spinner spinner = (Spinner)findViewById(R.id.simulator_key_spinner);
        spinner.setAdapter(new ArrayAdapter<String>(context, R.layout.settings_spinner_item, R.id.text, strings));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                spinner.setSelection(pos);
                // Stores the code at the chosen position; pos indexes keyCodes because both lists
                // were filled in the same loop.
                config.offset = (Integer)keyCodes.get(pos);
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // preselect last used
        for (int i=0; i<keyCodes.size(); ++i) {
            final int index = ((Integer)keyCodes.get(i)).intValue();
            if (index == config.offset) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    // ------------------------------------------------------------
    // Listener
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}

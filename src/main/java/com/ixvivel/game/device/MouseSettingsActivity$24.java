package com.ixvivel.game.device;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener with no behaviour: item selections are ignored.
 */
public final class MouseSettingsActivity$24 implements AdapterView.OnItemSelectedListener {

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}

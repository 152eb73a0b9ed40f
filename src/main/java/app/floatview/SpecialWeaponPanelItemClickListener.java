/*
 * Item click listener that calls syncWeaponConfig on the WeaponIntensityPanel passed in, whichever
 * item was clicked; view, position and id are ignored.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

public final class SpecialWeaponPanelItemClickListener implements AdapterView.OnItemClickListener {
	public final WeaponIntensityPanel toolPanel;
	public SpecialWeaponPanelItemClickListener(final WeaponIntensityPanel toolPanel) {
		this.toolPanel = toolPanel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toolPanel.syncWeaponConfig();
	}

}

/*
 * Forwards every item click from its adapter view to the given WeaponIntensityPanel's
 * syncWeaponConfig; the clicked view, position and id are not used.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

public final class GrenadePanelItemClickListener implements AdapterView.OnItemClickListener {
	public final WeaponIntensityPanel toolPanel;

	public GrenadePanelItemClickListener(WeaponIntensityPanel toolPanel) {
		this.toolPanel = toolPanel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toolPanel.syncWeaponConfig();
	}
}

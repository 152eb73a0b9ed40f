/*
 * Sends every item click in its list to the given WeaponIntensityPanel's syncWeaponConfig; the
 * clicked view, position and id are not used.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

public final class LauncherPanelItemClickListener implements AdapterView.OnItemClickListener {
	public final WeaponIntensityPanel toolPanel;
	public LauncherPanelItemClickListener(WeaponIntensityPanel toolPanel) {
		this.toolPanel = toolPanel;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toolPanel.syncWeaponConfig();
	}
}

/*
 * Click handler for the quick-setting control. With a key selected, it opens the settings screen
 * in default mode, or otherwise broadcasts a more_action request and hides the overlay. With no
 * key selected, it hides the overlay and opens the panel.
 */
package app.floatview;

import android.content.Intent;
import android.view.View;

import com.ixvivel.game.floatview.MacroImportView;
import com.ixvivel.game.util.AppHelper;

public final class QuickSettingClickListener implements View.OnClickListener {

	public final MacroImportView floatView;
	
	@Override
	public final void onClick(View v) 
	{
		if (floatView.keySelected) 
		{
			if (AppHelper.isDefaultMode())
			{
				OverlayManager.getInstance().showSettings(true, false);
			}
			else 
			{
				// tell the quick setting screen that more actions were requested
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result");
				// The receiver reads this boolean extra. The broadcast is sent before the overlay
				// hides.
				intent.putExtra("more_action", true);
				floatView.context.sendBroadcast(intent);
				OverlayManager.getInstance().hideOverlay(true);
			}
		} 
		else 
		{
			// The overlay is hidden before the panel is shown.
			OverlayManager.getInstance().hideOverlay(true);
			OverlayManager.getInstance().showPanel(false, -1, -1, -1, -1);
		}
	}
	
	public QuickSettingClickListener(MacroImportView floatView) 
	{
		this.floatView = floatView;
	}
}

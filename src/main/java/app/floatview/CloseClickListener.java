/*
 * Click handler that hides the overlay through the shared OverlayManager, passing true.
 */
package app.floatview;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) 
	{
		OverlayManager.getInstance().hideOverlay(true);
	}

}

/*
 * Re-reads the anchor view's on-screen position after each global layout and stores it in the
 * owner's anchorLocation.
 */
package app.floatview;

import android.view.ViewTreeObserver;

//更新觸摸區座標
public final class LocationUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
		public final OverlayManager owner;
		public LocationUpdater(OverlayManager attachTo) {
			owner = attachTo;
		}
		@Override
		public final void onGlobalLayout() {
			int[] scrLoc = new int[2];
			owner.anchorView.getLocationOnScreen(scrLoc);
			// Locking owner keeps x and y updated as one pair for readers that also lock it.
			synchronized(owner) {
				owner.anchorLocation.x = scrLoc[0];
				owner.anchorLocation.y = scrLoc[1];
			}
		}
}

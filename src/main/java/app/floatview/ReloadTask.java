/*
 * Runnable whose only job is refreshing the mini-info view fetched from OverlayManager.
 */
package app.floatview;

public final class ReloadTask implements Runnable {
	@Override
	public final void run() {
		OverlayManager.miniInfoView().refreshMiniInfo();
	}
}

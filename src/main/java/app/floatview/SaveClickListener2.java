/*
 * Click handler that makes the guide view broadcast its status, then launches the guide, then asks
 * the overlay manager to refresh its state, in that order.
 */
package app.floatview;

import android.view.View;

public final class SaveClickListener2 implements View.OnClickListener
{
    public final ActivationGuideView target;

    public SaveClickListener2(ActivationGuideView target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.sendStatusBroadcast();
        ActivationGuideView.launchGuide(target);
        OverlayManager.getInstance().refreshState();
    }
}

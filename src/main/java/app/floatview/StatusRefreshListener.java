package app.floatview;

import android.view.View;

/**
 * The guide's close button: removes the guide overlay. Its detach ends the port discovery and
 * broadcasts the hidden status, which takes the guide text off the status notification.
 */
public final class StatusRefreshListener implements View.OnClickListener {
    public final ActivationGuideView target;

    public StatusRefreshListener(ActivationGuideView target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        OverlayManager.getInstance().dismissTip();
        OverlayManager.getInstance().refresh();
    }
}

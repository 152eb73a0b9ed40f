/*
 * Shows a one-time tap-target guide on the owner's pause key view, startup guide 4096. While
 * another guide holds pausePromptShowing, the task reposts itself every 250 ms. Once the flag is
 * clear, it checks that the guide is pending and the view is shown, records the guide, starts the
 * sequence and raises the flag again. PausePromptCallback later lowers the flag and removes the
 * view.
 */
package app.floatview;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.GameSettings;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;


public final class PausePromptTask implements Runnable {
    public final OverlayManager owner;

    public PausePromptTask(OverlayManager overlayManager) {
        owner = overlayManager;
    }

    @Override
    public final void run() {
        // Another guide is showing: try again later
        if (owner.pausePromptShowing) {
            // If rootView is null, the task returns without scheduling a retry, so the guide is
            // dropped for this run.
            if (owner.rootView != null) owner.rootView.postDelayed(this, 250L);
            return;
        }
        GameSettings settings = GameSettings.getInstance();
        // If any check fails, the task returns without a retry.
        if (settings.isStartupGuidePending(4096) && owner.pauseKeyView != null && owner.pauseKeyView.isShown()) {
            // The guide is recorded before it is shown, so cancelling it still counts as shown.
            settings.addStartupUserGuide(4096);
            TapTarget target = TapTarget.forView(owner.pauseKeyView,
                    owner.context.getString(R.string.device_settings_simulator_quick_pause),
                    owner.context.getString(R.string.startup_user_guide_pause_simulator))
                    .outerCircleColor(R.color.colorPrimary)
                    .targetCircleColor(R.color.colorAccent)
                    .titleTextSize(25)
                    .titleTextColor(R.color.colorTextPrimary)
                    .descriptionTextSize(20)
                    .descriptionTextColor(R.color.colorTextPrimary)
                    .dimColor(android.R.color.black)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(false)
                    .targetRadius(60);
            new TapTargetSequence(DeviceInfo.getInstance().activity)
                    .targets(target)
                    .continueOnCancel(true)
                    .considerOuterCircleCanceled(true)
                    .listener(new PausePromptCallback(this))
                    .start();
            // Raising the flag makes other queued prompt tasks wait until PausePromptCallback
            // clears it.
            owner.pausePromptShowing = true;
        }
    }
}

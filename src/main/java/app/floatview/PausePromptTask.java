package app.floatview;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.GameSettings;

import guide.GuideSequence;
import guide.GuideTarget;
import guide.ViewGuideTarget;

import java.util.Collections;

/**
 * Shows a guide pointing at the pause key view. PausePromptCallback clears the showing flag and
 * removes the view when the guide ends.
 */
public final class PausePromptTask implements Runnable {
    public final OverlayManager owner;

    public PausePromptTask(OverlayManager overlayManager) {
        owner = overlayManager;
    }

    @Override
    public final void run() {
        // Another guide is showing: try again later
        if (owner.pausePromptShowing) {
            if (owner.rootView != null) owner.rootView.postDelayed(this, 250L);
            return;
        }
        GameSettings settings = GameSettings.getInstance();
        // If any check fails, the task ends without rescheduling. The same 4096 value is passed to
        // the check and to addStartupUserGuide.
        if (settings.isStartupGuideShown(4096) && owner.pauseKeyView != null && owner.pauseKeyView.isShown()) {
            settings.addStartupUserGuide(4096);
            GuideSequence sequence = new GuideSequence(DeviceInfo.getInstance().activity, 0);
            GuideTarget target = new ViewGuideTarget(
                    owner.pauseKeyView,
                    owner.context.getString(R.string.device_settings_simulator_quick_pause),
                    owner.context.getString(R.string.startup_user_guide_pause_simulator));
            target.outerCircleColor = R.color.colorPrimary;
            target.applyOuterCircleColor();
            target.targetCircleColor = R.color.colorAccent;
            target.titleTextSize = 25;
            target.titleTextColor = R.color.colorTextPrimary;
            target.descriptionTextSize = 20;
            target.descriptionTextColor = R.color.colorTextPrimary;
            target.applyTextColors();
            target.dimColor = android.R.color.black;
            target.drawShadow = true;
            target.cancelable = true;
            target.tintTarget = false;
            target.transparentTarget = false;
            target.targetRadius = 60;
            Collections.addAll(sequence.targets, new GuideTarget[]{target});
            sequence.continueOnCancel = true;
            sequence.cancelOnOuterTouch = true;
            sequence.listener = new PausePromptCallback(this);
            sequence.start();
            // Set after start. PausePromptCallback clears it, which releases retries waiting
            // above.
            owner.pausePromptShowing = true;
        }
    }
}

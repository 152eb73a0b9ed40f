package app.floatview;

import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.GameSettings;

import guide.GuideSequence;
import guide.GuideTarget;
import guide.ViewGuideTarget;

import java.util.Collections;

public final class IdentifyGuideTask implements Runnable {
    public final OverlayManager owner;

    public IdentifyGuideTask(OverlayManager overlayManager) {
        owner = overlayManager;
    }

    @Override
    public final void run() {
        GameSettings gameSettings = GameSettings.getInstance();
        // When this check fails or identifyView is null, onIdentifyGuideDone is not called. Unlike
        // PausePromptTask, this does not wait on pausePromptShowing.
        if (gameSettings.isStartupGuideShown(32)
                && owner.identifyView != null) {
            TextView identifyText = (TextView) owner.identifyView.findViewById(R.id.identify_guide);
            if (identifyText.isShown()) {
                // White while highlighted. IdentifyGuideCallback sets the accent colour back.
                identifyText.setTextColor(0xFFFFFFFF);
                gameSettings.addStartupUserGuide(32);
                GuideSequence sequence = new GuideSequence(DeviceInfo.getInstance().activity, 0);
                GuideTarget target = new ViewGuideTarget(
                        identifyText,
                        owner.context.getString(R.string.identify_mapping_guide),
                        owner.context.getString(R.string.startup_user_guide_detect_guide));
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
                sequence.listener = new IdentifyGuideCallback(this, identifyText);
                sequence.start();
                // Shares the flag with the pause guide, so a pending PausePromptTask waits until
                // this guide ends.
                owner.pausePromptShowing = true;
            } else {
                // The text is not on screen, so the guide is skipped but the owner still
                // continues.
                owner.onIdentifyGuideDone();
            }
        }
    }
}

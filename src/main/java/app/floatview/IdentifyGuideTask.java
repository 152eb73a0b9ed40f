/*
 * Shows a one-time tap-target guide on the identify text of the overlay. It runs only while
 * startup guide 32 is still pending and OverlayManager has an identifyView. When the text is on
 * screen, the task whitens it, records the guide, starts the sequence with an
 * IdentifyGuideCallback and raises pausePromptShowing. The callback later undoes the colour and
 * clears the flag. When the text is hidden, the task goes straight to onIdentifyGuideDone.
 */
package app.floatview;

import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.GameSettings;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;


public final class IdentifyGuideTask implements Runnable {
    public final OverlayManager owner;

    public IdentifyGuideTask(OverlayManager overlayManager) {
        owner = overlayManager;
    }

    @Override
    public final void run() {
        GameSettings gameSettings = GameSettings.getInstance();
        // If either check fails, nothing happens and onIdentifyGuideDone is not called.
        if (gameSettings.isStartupGuidePending(32)
                && owner.identifyView != null) {
            TextView identifyText = (TextView) owner.identifyView.findViewById(R.id.identify_guide);
            // A hidden view cannot be highlighted, so the guide is skipped and guide 32 stays
            // pending for a later run.
            if (identifyText.isShown()) {
                identifyText.setTextColor(0xFFFFFFFF);
                // The guide is recorded before the sequence starts, so a cancelled guide is not
                // shown again.
                gameSettings.addStartupUserGuide(32);
                TapTarget target = TapTarget.forView(identifyText,
                        owner.context.getString(R.string.identify_mapping_guide),
                        owner.context.getString(R.string.startup_user_guide_detect_guide))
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
                        .listener(new IdentifyGuideCallback(this, identifyText))
                        .start();
                // This flag stays up until the callback clears it, and PausePromptTask keeps
                // reposting itself while it is up.
                owner.pausePromptShowing = true;
            } else {
                owner.onIdentifyGuideDone();
            }
        }
    }
}

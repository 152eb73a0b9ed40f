/*
 * Listener for the identify guide's tap-target sequence, which finish and cancel handle the same
 * way. Each clears the owner's pausePromptShowing flag so that a waiting PausePromptTask can go
 * ahead. Each turns the guide text back to the accent colour after IdentifyGuideTask set it to
 * white, then calls onIdentifyGuideDone.
 */
package app.floatview;

import android.widget.TextView;

import com.miracletek.game.R;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

public final class IdentifyGuideCallback implements TapTargetSequence.Listener {
    public final IdentifyGuideTask task;
    public final TextView identifyText;

    public IdentifyGuideCallback(IdentifyGuideTask identifyGuideTask, TextView textView) {
        task = identifyGuideTask;
        identifyText = textView;
    }

    @Override
    public final void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
    }

    @Override
    public final void onSequenceFinish() {
        task.owner.pausePromptShowing = false;
        identifyText.setTextColor(task.owner.context.getResources().getColor(R.color.colorAccent));
        task.owner.onIdentifyGuideDone();
    }

    @Override
    public final void onSequenceCanceled(TapTarget lastTarget) {
        task.owner.pausePromptShowing = false;
        identifyText.setTextColor(task.owner.context.getResources().getColor(R.color.colorAccent));
        task.owner.onIdentifyGuideDone();
    }
}

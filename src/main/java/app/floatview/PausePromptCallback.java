/*
 * Listener for the pause-key guide sequence, which finish and cancel handle identically. Each
 * clears pausePromptShowing, removes pauseKeyView from rootView and nulls the field. With the
 * field null, PausePromptTask's later visibility check fails, so the guide cannot start on a
 * removed view.
 */
package app.floatview;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

public final class PausePromptCallback implements TapTargetSequence.Listener {
    public final PausePromptTask promptTask;

    public PausePromptCallback(PausePromptTask task) {
        promptTask = task;
    }

    @Override
    public final void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
    }

    @Override
    public final void onSequenceFinish() {
        OverlayManager mgr1 = promptTask.owner;
        mgr1.pausePromptShowing = false;
        OverlayManager mgr2 = promptTask.owner;
        mgr2.rootView.removeView(mgr2.pauseKeyView);
        promptTask.owner.pauseKeyView = null;
    }

    @Override
    public final void onSequenceCanceled(TapTarget lastTarget) {
        OverlayManager mgr1 = promptTask.owner;
        mgr1.pausePromptShowing = false;
        OverlayManager mgr2 = promptTask.owner;
        mgr2.rootView.removeView(mgr2.pauseKeyView);
        promptTask.owner.pauseKeyView = null;
    }
}

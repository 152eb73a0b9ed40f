package app.floatview;

import guide.GuideSequence;

/**
 * Finishing and cancelling both clear the showing flag and remove the pause key view. This lets a
 * waiting guide start and leaves no stale view reference.
 */
public final class PausePromptCallback implements GuideSequence.Listener {
    public final PausePromptTask promptTask;

    public PausePromptCallback(PausePromptTask task) {
        promptTask = task;
    }

    @Override
    public final void onStep() {
    }

    @Override
    public final void onFinish() {
        OverlayManager mgr1 = promptTask.owner;
        mgr1.pausePromptShowing = false;
        OverlayManager mgr2 = promptTask.owner;
        mgr2.rootView.removeView(mgr2.pauseKeyView);
        promptTask.owner.pauseKeyView = null;
    }

    @Override
    public final void onCancel() {
        OverlayManager mgr1 = promptTask.owner;
        mgr1.pausePromptShowing = false;
        OverlayManager mgr2 = promptTask.owner;
        mgr2.rootView.removeView(mgr2.pauseKeyView);
        promptTask.owner.pauseKeyView = null;
    }
}

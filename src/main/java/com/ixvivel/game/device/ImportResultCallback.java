/*
 * Connection listener for an intensity import: intensity data events are ignored, and the
 * import-done event posts an ApplySuccessRunnable to the fragment's handler, so dialogs and toasts
 * run there rather than on whichever thread raised the event.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.PcConnection;

public final class ImportResultCallback implements PcConnection.PcConnectionListener {

    public final ImportApplyClickListener applyListener;

    public ImportResultCallback(ImportApplyClickListener importApplyClickListener) {
        this.applyListener = importApplyClickListener;
    }

    @Override
    public void onIntensityData(String s, boolean locked) {

    }

    @Override
    public void onIntensityImportDone() {
        this.applyListener.clickListener.holder.configEditor.fragment.handler.post(new ApplySuccessRunnable(this));
    }
}

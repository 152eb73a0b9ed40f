/*
 * Puts the given audio manager into normal mode (mode 0) on click, then marks a wired headset as
 * on.
 */
package app.floatview;

import android.media.AudioManager;
import android.view.View;

public final class HeadsetModeClickListener implements View.OnClickListener {
    public final AudioManager audioManager;

    public HeadsetModeClickListener(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void onClick(View view) {
        this.audioManager.setMode(0);
        this.audioManager.setWiredHeadsetOn(true);
    }
}

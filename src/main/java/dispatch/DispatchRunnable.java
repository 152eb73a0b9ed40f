package dispatch;

import com.ixvivel.game.device.ResultPoster;

import update.UpdateResult;

/**
 * Runs a posted firmware-transfer result on the handler's thread. Kind 2 hands an UpdateResult to
 * the poster's listener.
 */
public final class DispatchRunnable implements Runnable {
    public final ResultPoster poster;
    public final int kind;
    public final Object payload;

    public DispatchRunnable(ResultPoster poster, int kind, Object payload) {
        this.poster = poster;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind == 2) {
            poster.owner.onResult((UpdateResult) payload);
        }
    }
}

package update;

/** One step of a firmware transfer: the percentage sent, and whether it ended and how. */
public final class UpdateResult {
    public final int progress;
    public final boolean finished;
    public final boolean success;

    public UpdateResult(int progress, boolean finished, boolean success) {
        this.progress = progress;
        this.finished = finished;
        this.success = success;
    }
}

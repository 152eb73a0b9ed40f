package Core2;

/**
 * Screen geometry of the timed drag gestures. Angles are in degrees, counter-clockwise from the
 * x axis with screen y pointing down, in [0, 360).
 */
public final class Geometry {
    public float angleOf(float dx, float dy) {
        float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        return angle < 0.0f ? angle + 360.0f : angle;
    }

    /** Which of the eight 45-degree sectors (0 = right, 2 = up, ...) (dx, dy) points into. */
    public static float directionOf(float dx, float dy) {
        float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0.0f) {
            angle += 360.0f;
        }
        return (float) (((int) ((angle + 22.5f) / 45.0f)) % 8);
    }

    /**
     * Length of one drag step: the moved distance scaled by the hold factor, at most half the
     * screen height. Diagonal sectors (odd) reach the same length along the diagonal.
     */
    public float stepLength(float direction, float distance, float holdScale, int height) {
        float length = distance * Math.max(holdScale, 1.0f);
        return Math.min(length, height / 2.0f);
    }
}

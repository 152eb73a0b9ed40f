package Core2;

import java.util.function.Supplier;

/**
 * Screen geometry of the timed drag gestures, read through the current game's mapper. Angles are
 * in degrees, counter-clockwise from the x axis with screen y pointing down, in [0, 360).
 */
public final class Geometry {
    private final Supplier<CoordinateMapper> mapper;

    public Geometry(Supplier<CoordinateMapper> mapper) {
        this.mapper = mapper;
    }

    public float angleOf(float dx, float dy) {
        return directionOf(dx, dy);
    }

    /** The angle (dx, dy) points at, the angle the game's mapper scales a radius for. */
    public static float directionOf(float dx, float dy) {
        float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        return angle < 0.0f ? angle + 360.0f : angle;
    }

    /**
     * Length of one drag step: the game mapper's radius for this angle, the moved distance and the
     * hold factor, on a screen of the given height (CoordinateMapper.scaleRadius).
     */
    public float stepLength(float direction, float distance, float holdScale, int height) {
        return mapper.get().scaleRadius(direction, distance, holdScale, height);
    }
}

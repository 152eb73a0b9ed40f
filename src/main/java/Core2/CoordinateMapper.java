package Core2;

import android.graphics.PointF;

/**
 * Maps a joystick or skill direction of a game onto the screen: where the hero stands, how an
 * angle is corrected and how far a radius reaches. The base mapping is linear; game mappers
 * override it.
 */
public class CoordinateMapper {
    public final int type;

    public CoordinateMapper(int type) {
        this.type = type;
    }

    /** The angle turned by offset degrees, in [0, 360). */
    public final float computeAngle(float angle, float offset) {
        float result = (angle + offset) % 360.0f;
        if (result < 0.0f) {
            result += 360.0f;
        }
        return result;
    }

    /** The hero's point on a screen of maxX by midY * 2: its centre. */
    public PointF toPointF(int maxX, int midY) {
        return new PointF(maxX * 0.5f, (float) midY);
    }

    public float mapAngle(float angle, float offset) {
        return computeAngle(angle, offset);
    }

    public float scaleRadius(float angle, float pivotY, float radius, int totalRadii) {
        return pivotY * radius;
    }
}

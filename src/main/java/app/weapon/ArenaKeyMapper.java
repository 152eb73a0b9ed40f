package app.weapon;

import Core2.CoordinateMapper;

import android.graphics.PointF;

/**
 * The mapper of the arena MOBA (com.tencent.tmgp.sgame, type 0 of setTopApp, as RadiusMapper's):
 * RadiusMapper's hero point, angle and radius tables.
 */
public final class ArenaKeyMapper extends CoordinateMapper {
    private final RadiusMapper tables = new RadiusMapper();

    public ArenaKeyMapper() {
        super(1);
    }

    @Override
    public PointF toPointF(int maxX, int midY) {
        return tables.toPointF(maxX, midY);
    }

    @Override
    public float mapAngle(float angle, float offset) {
        return tables.mapAngle(angle, offset);
    }

    @Override
    public float scaleRadius(float angle, float pivotY, float radius, int totalRadii) {
        return tables.scaleRadius(angle, pivotY, radius, totalRadii);
    }
}

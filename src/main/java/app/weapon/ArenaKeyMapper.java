package app.weapon;

import Core2.CoordinateMapper;

/** The mapper of the arena MOBA (com.tencent.tmgp.sgame). */
public final class ArenaKeyMapper extends CoordinateMapper {
    public ArenaKeyMapper() {
        super(1);
    }
}

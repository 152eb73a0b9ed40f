package app.weapon;

import Core2.CoordinateMapper;

/** The mapper of the League-of-Legends mobile games (Wild Rift, LoL-M). */
public final class MobaKeyMapper extends CoordinateMapper {
    public MobaKeyMapper() {
        super(2);
    }
}

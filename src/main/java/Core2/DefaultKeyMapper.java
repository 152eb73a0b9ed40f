package Core2;

/** The mapper of games with no mapper of their own: the linear base mapping. */
public final class DefaultKeyMapper extends CoordinateMapper {
    public DefaultKeyMapper(int type) {
        super(type);
    }
}

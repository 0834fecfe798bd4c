package unnamed;

/**
 * The track groups of one renderer, or those that no renderer takes.
 */
public final class TrackGroupSet {

    public final Object[] groups;

    public TrackGroupSet(Object... groups) {
        this.groups = groups;
    }
}

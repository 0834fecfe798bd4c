package unnamed;

/**
 * Holds the sink that an AudioTrackCallback reports to.
 */
public final class StreamCallbackOwner {

    public final Object delegate;

    public StreamCallbackOwner(Object delegate) {
        this.delegate = delegate;
    }
}

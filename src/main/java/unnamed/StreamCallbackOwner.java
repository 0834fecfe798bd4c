package unnamed;

/**
 * Holds the sink that an AudioTrackCallback reports to.
 */
public final class StreamCallbackOwner {

    public final AudioSinkImpl delegate;

    public StreamCallbackOwner(AudioSinkImpl delegate) {
        this.delegate = delegate;
    }
}

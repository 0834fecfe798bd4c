package unnamed;

/**
 * An audio sink: AudioTrackCallback tells its listeners of the stream's events.
 */
public final class AudioSinkImpl {

    public interface Listener {
        void onDataWanted();

        void onPresentationEnded();
    }

    public final ListenerSet listeners = new ListenerSet();
}

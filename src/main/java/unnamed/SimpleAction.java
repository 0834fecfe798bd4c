package unnamed;

/**
 * A small action chosen by kind. As a listener event: 15 tells an AudioSinkImpl.Listener that the
 * sink wants data, 16 that its presentation ended.
 */
public final class SimpleAction implements ListenerSet.Event {

    public final int kind;

    public SimpleAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(Object listener) {
        switch (kind) {
            case 15:
                ((AudioSinkImpl.Listener) listener).onDataWanted();
                break;
            case 16:
                ((AudioSinkImpl.Listener) listener).onPresentationEnded();
                break;
            default:
                unsupported();
        }
    }

    public static void unsupported() {
        throw new UnsupportedOperationException();
    }
}

/*
 * Forwards AudioTrack stream events to the owner's delegate listeners. Data requests and tear-down
 * both send SimpleAction(15), and presentation end sends SimpleAction(16), each with index -1.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioTrackCallback extends AudioTrack.StreamEventCallback {
    public final StreamCallbackOwner owner;

    public AudioTrackCallback(StreamCallbackOwner callbackOwner) {
        this.owner = callbackOwner;
    }

    @Override
    public final void onDataRequest(AudioTrack audioTrack, int sizeInFrames) {
        owner.delegate.listeners.sendEvent(-1, new SimpleAction(15));
    }

    @Override
    public final void onPresentationEnded(AudioTrack audioTrack) {
        owner.delegate.listeners.sendEvent(-1, new SimpleAction(16));
    }

    @Override
    public final void onTearDown(AudioTrack audioTrack) {
        owner.delegate.listeners.sendEvent(-1, new SimpleAction(15));
    }
}

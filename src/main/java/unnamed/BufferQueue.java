package unnamed;

import android.os.Bundle;

/**
 * Queues a codec's input from the caller's thread. Errors that the codec raises later surface from
 * maybeThrowException and from the next call.
 */
public interface BufferQueue {
    void start();

    /**
     * Queues input buffer index, whose data runs from the buffer's start to offset (where writing
     * stopped).
     */
    void queueInputBuffer(int index, long presentationTimeUs, int offset, int flags);

    void queueSecureInputBuffer(int index, CryptoData data, long presentationTimeUs, int flags);

    void setParameters(Bundle bundle);

    /**
     * Drops queued input that the codec has not taken yet.
     */
    void flush();

    void maybeThrowException();

    void shutdown();
}

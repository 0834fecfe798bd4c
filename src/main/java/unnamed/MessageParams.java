package unnamed;

import android.media.MediaCodec;

/**
 * One queued input entry; entries are reused through AsyncMediaCodec.sharedPool.
 */
public final class MessageParams {
    public int index;
    public int offset;
    public long presentationTimeUs;
    public int flags;
    public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
}

/*
 * Forwards input-buffer and parameter calls for a MediaCodec to a CodecHandler on a dedicated
 * HandlerThread, so the caller only blocks in flush. Each queue call takes a MessageParams from a
 * static pool, fills it and sends it as a message. Errors stored in pendingError are rethrown on
 * the caller's next call. start must come before any queue or parameter call because it creates
 * the handler, and shutdown flushes before quitting the thread.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class AsyncMediaCodec implements BufferQueue {

    /**
     * Recycled message payloads shared by all instances; obtainEntry reads them while holding the
     * deque's own lock.
     */
    public static final ArrayDeque<MessageParams> sharedPool = new ArrayDeque<>();

    public static final Object poolLock = new Object();
    public final MediaCodec codec;
    public final HandlerThread codecThread;
    /**
     * Closed by flush and then waited on until it is reopened, which is how flush learns that its
     * message was handled.
     */
    public final ConditionFlag flushCondition;
    public final AtomicReference<RuntimeException> pendingError;
    public boolean started;
    public CodecHandler handler;

    public AsyncMediaCodec(MediaCodec mediaCodec, HandlerThread handlerThread) {
        this.codec = mediaCodec;
        this.codecThread = handlerThread;
        this.flushCondition = new ConditionFlag();
        this.pendingError = new AtomicReference<>();
    }

    @Override
    public final void setParameters(Bundle bundle) {
        // Each call first rethrows any stored codec error, so failures surface on the caller's
        // thread.
        maybeThrowException();
        handler.obtainMessage(4, bundle).sendToTarget();
    }

    @Override
    public final void queueSecureInputBuffer(int index, CryptoData data, long presentationTimeUs, int flags) {
        maybeThrowException();
        // Pooled entries keep the arrays from earlier use, and the copies below reuse them when
        // they are large enough.
        MessageParams params = obtainEntry();
        params.index = index;
        // Secure input always starts at offset 0.
        params.offset = 0;
        params.presentationTimeUs = presentationTimeUs;
        params.flags = flags;
        MediaCodec.CryptoInfo cryptoInfo = params.cryptoInfo;
        cryptoInfo.numSubSamples = data.numSubSamples;
        int[] clearData = data.numBytesOfClearData;
        int[] targetClearData = cryptoInfo.numBytesOfClearData;
        // Example: a pooled array of length 8 and a source of length 3 gets the 3 values copied in
        // and keeps length 8, and numSubSamples tells the codec how many entries count. A shorter
        // pooled array is replaced by a copy.
        if (clearData != null) {
            if (targetClearData != null && targetClearData.length >= clearData.length) {
                System.arraycopy(clearData, 0, targetClearData, 0, clearData.length);
            } else {
                targetClearData = Arrays.copyOf(clearData, clearData.length);
            }
        }
        // When the source array is null the pooled array, possibly null, stays in place.
        cryptoInfo.numBytesOfClearData = targetClearData;
        int[] encryptedData = data.numBytesOfEncryptedData;
        int[] targetEncryptedData = cryptoInfo.numBytesOfEncryptedData;
        if (encryptedData != null) {
            if (targetEncryptedData != null && targetEncryptedData.length >= encryptedData.length) {
                System.arraycopy(encryptedData, 0, targetEncryptedData, 0, encryptedData.length);
            } else {
                targetEncryptedData = Arrays.copyOf(encryptedData, encryptedData.length);
            }
        }
        cryptoInfo.numBytesOfEncryptedData = targetEncryptedData;
        byte[] key = data.key;
        byte[] targetKey = cryptoInfo.key;
        if (key != null) {
            if (targetKey == null || targetKey.length < key.length) {
                targetKey = Arrays.copyOf(key, key.length);
            } else {
                System.arraycopy(key, 0, targetKey, 0, key.length);
            }
        }
        // Key and IV must both end up non-null: if neither the source nor the pooled entry has
        // one, NullPointerException is thrown before anything is queued.
        Objects.requireNonNull(targetKey);
        cryptoInfo.key = targetKey;
        byte[] iv = data.iv;
        byte[] targetIv = cryptoInfo.iv;
        if (iv != null) {
            if (targetIv == null || targetIv.length < iv.length) {
                targetIv = Arrays.copyOf(iv, iv.length);
            } else {
                System.arraycopy(iv, 0, targetIv, 0, iv.length);
            }
        }
        Objects.requireNonNull(targetIv);
        cryptoInfo.iv = targetIv;
        cryptoInfo.mode = data.mode;
        // A new Pattern is set each time so no pattern from an earlier use of the entry carries
        // over.
        cryptoInfo.setPattern(new MediaCodec.CryptoInfo.Pattern(data.encryptBlocks, data.skipBlocks));
        // Message 2 carries the filled entry to the codec thread.
        handler.obtainMessage(2, params).sendToTarget();
    }

    @Override
    public final void queueInputBuffer(int index, long presentationTimeUs, int offset, int flags) {
        maybeThrowException();
        MessageParams params = obtainEntry();
        params.index = index;
        params.offset = offset;
        params.presentationTimeUs = presentationTimeUs;
        params.flags = flags;
        handler.obtainMessage(1, params).sendToTarget();
    }

    @Override
    public final void flush() {
        if (!this.started) {
            return;
        }
        try {
            // Drops queued input and parameter messages not yet handled, so the flush message is
            // next in line.
            handler.removeCallbacksAndMessages(null);
            ConditionFlag condition = this.flushCondition;
            synchronized (condition) {
                // The flag is closed under its lock before the message is sent, so the wait below
                // cannot miss a reopen from the codec thread.
                condition.isOpen = false;
            }
            handler.obtainMessage(3).sendToTarget();
            // Wait until the codec thread has processed the flush
            synchronized (condition) {
                while (!condition.isOpen) {
                    condition.wait();
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the unchecked exception is thrown, so callers
            // further up still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void maybeThrowException() {
        // getAndSet clears the error, so each stored error is thrown only once.
        RuntimeException error = pendingError.getAndSet(null);
        if (error != null) {
            throw error;
        }
    }

    @Override
    public final void shutdown() {
        if (this.started) {
            // Pending work is flushed before the looper quits.
            flush();
            this.codecThread.quit();
        }
        this.started = false;
    }

    @Override
    public final void start() {
        // Repeated start calls do nothing while already started.
        if (!this.started) {
            codecThread.start();
            this.handler = new CodecHandler(this, codecThread.getLooper());
            this.started = true;
        }
    }

    /**
     * Falls back to a new entry when the pool is empty.
     */
    public static MessageParams obtainEntry() {
        synchronized (sharedPool) {
            if (!sharedPool.isEmpty()) {
                return sharedPool.removeFirst();
            } else {
                return new MessageParams();
            }
        }
    }
}

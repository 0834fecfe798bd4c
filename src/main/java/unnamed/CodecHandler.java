package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on AsyncMediaCodec's codec thread: 1 queues an entry, 2 a secure entry, 3 opens the flush
 * condition, 4 sets parameters. Entries go back to the shared pool; the first codec error is kept
 * for the caller's thread.
 */
public final class CodecHandler extends Handler {

    public final AsyncMediaCodec owner;

    public CodecHandler(AsyncMediaCodec owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        MessageParams params = null;
        try {
            switch (message.what) {
                case 1:
                    params = (MessageParams) message.obj;
                    owner.codec.queueInputBuffer(params.index, 0, params.offset, params.presentationTimeUs, params.flags);
                    break;
                case 2:
                    params = (MessageParams) message.obj;
                    owner.codec.queueSecureInputBuffer(
                        params.index, params.offset, params.cryptoInfo, params.presentationTimeUs, params.flags
                    );
                    break;
                case 3:
                    synchronized (owner.flushCondition) {
                        owner.flushCondition.isOpen = true;
                        owner.flushCondition.notifyAll();
                    }
                    break;
                case 4:
                    owner.codec.setParameters((Bundle) message.obj);
                    break;
                default:
                    throw new IllegalStateException("Unknown message " + message.what);
            }
        } catch (RuntimeException e) {
            owner.pendingError.compareAndSet(null, e);
        }
        if (params != null) {
            synchronized (AsyncMediaCodec.sharedPool) {
                AsyncMediaCodec.sharedPool.addLast(params);
            }
        }
    }
}

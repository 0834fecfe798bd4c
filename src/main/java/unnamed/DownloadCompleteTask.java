package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Runs on AppUpdateManager.executor for a DOWNLOAD_COMPLETE broadcast, then finishes it.
 */
public final class DownloadCompleteTask implements Runnable {

    public final Context context;
    public final long downloadId;
    public final BroadcastReceiver.PendingResult result;

    public DownloadCompleteTask(Context context, long downloadId, BroadcastReceiver.PendingResult result) {
        this.context = context;
        this.downloadId = downloadId;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            new AppUpdateManager(context).showReadyNotification(downloadId);
        } finally {
            result.finish();
        }
    }
}

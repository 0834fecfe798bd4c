/*
 * Handles download-complete broadcasts by passing the download id and an async broadcast result to
 * a DownloadCompleteTask on the update executor.
 */
package com.selnetec.crm;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppUpdateManager;
import unnamed.DownloadCompleteTask;
import unnamed.ObjectChecks;

public final class MobileUpdateDownloadReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ObjectChecks.areEqual(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            return;
        }
        // -1 stands for a broadcast without an id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // goAsync keeps the broadcast alive after onReceive returns; the PendingResult is handed
        // to the task.
        final PendingResult result = goAsync();
        AppUpdateManager.executor.execute(new DownloadCompleteTask(context, id, result));
    }
}

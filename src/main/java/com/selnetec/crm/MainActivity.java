/*
 * Hosts two method-call bridges: "mobile_push" answers notification permission, ringtone and push
 * scope requests, and "mobile_updates" runs update state, version ignoring and APK install on a
 * background executor. onCreate must run before either bridge exists, and onNewIntent tells the
 * bridges when the activity is reopened from a notification or an update. onStart keeps a periodic
 * update job and, when the last check is older than 30 minutes, a one-shot job, both served by
 * MobileUpdateJob. Foreground state is published through the static flag on MobilePushApplication
 * during resume and pause.
 */
package com.selnetec.crm;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Objects;

import unnamed.AppUpdateManager;
import unnamed.BaseActivity;
import unnamed.ChannelBridge;
import unnamed.LazyValue;
import unnamed.MethodResult;
import unnamed.NotificationManagerLoader;
import unnamed.PushGlobals;

public final class MainActivity extends BaseActivity {

    /**
     * Resolves the NotificationManager on the first getValue and reuses it; both checks in
     * checkNotificationPermission read through it.
     */
    public final LazyValue notificationManagerProvider = new LazyValue(new NotificationManagerLoader(this));

    public ChannelBridge notificationBridge;

    public ChannelBridge updateBridge;

    /**
     * Holds the caller waiting for the notification permission dialog; it is set only between
     * requestPermissions and the matching result with request code 802.
     */
    public MethodResult pendingPermissionCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationBridge = new ChannelBridge("mobile_push");
        notificationBridge.setMethodCallHandler(this::onPushCall);
        updateBridge = new ChannelBridge("mobile_updates");
        updateBridge.setMethodCallHandler(this::onUpdateCall);
    }

    /**
     * Unknown method names get notImplemented, so the caller can tell them apart from failures.
     */
    private void onPushCall(String method, Object arguments, MethodResult result) {
        switch (method) {
            case "checkNotificationPermission":
                checkNotificationPermission(result);
                break;
            case "playDefaultRingtone":
                playDefaultRingtone();
                result.success(null);
                break;
            case "getScope":
                result.success(MobilePushApplication.getScope(this));
                break;
            case "saveScope":
                // The argument must be a String or null, and null removes the stored scope. Push
                // is restarted either way, and the reply is whether the preference commit
                // succeeded.
                boolean saved = MobilePushApplication.saveScope(this, (String) arguments);
                MobilePushApplication.startPush(this);
                result.success(saved);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * The work runs on AppUpdateManager.executor; the answer, and the installer's start, come on
     * the main thread.
     */
    private void onUpdateCall(String method, Object arguments, MethodResult result) {
        // Filters unknown names up front so only supported calls create an AppUpdateManager and
        // use the executor.
        if (!method.equals("getUpdateState") && !method.equals("ignoreVersion") && !method.equals("installUpdate")) {
            result.notImplemented();
            return;
        }
        AppUpdateManager manager = new AppUpdateManager(getApplicationContext());
        AppUpdateManager.executor.execute(() -> {
            Object answer;
            try {
                if (method.equals("getUpdateState")) {
                    answer = manager.getUpdateState();
                } else if (method.equals("ignoreVersion")) {
                    // A non-Number argument throws ClassCastException, which the catch below turns
                    // into an error reply.
                    manager.ignoreVersion(((Number) arguments).longValue());
                    answer = null;
                } else {
                    // A missing argument is passed on as null rather than unboxed. A null Uri
                    // means there is nothing to install and is answered with false.
                    Uri apk = manager.getApkUri(arguments != null ? ((Number) arguments).longValue() : null);
                    answer = apk != null ? apk : Boolean.FALSE;
                }
            } catch (Exception e) {
                // The error reply is posted to the main thread like the success path; its message
                // is the exception's message, which may be null.
                PushGlobals.mainHandler.post(() -> result.error("mobile_updates", e.getMessage(), null));
                return;
            }
            PushGlobals.mainHandler.post(() -> {
                // A Uri launches the package installer with read access granted to that Uri, and
                // the caller only receives true, not the Uri.
                if (answer instanceof Uri) {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType((Uri) answer, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    result.success(true);
                } else {
                    result.success(answer);
                }
            });
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        Context c = Objects.requireNonNull(getApplicationContext());
        AppUpdateManager manager = new AppUpdateManager(c);
        //noinspection ConstantConditions
        JobScheduler sch = c.getSystemService(JobScheduler.class);
        ComponentName jobComponent = new ComponentName(c, MobileUpdateJob.class);
        if (sch.getPendingJob(806) == null) {
            sch.schedule(new JobInfo
                    .Builder(806, jobComponent)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(21600000L) /* 6 hours */
                    .build()
            );
        }
        // Elapsed time since the last recorded check. With no stored checkedAt it equals the
        // current epoch milliseconds, so the one-shot check runs.
        long checkedTime = System.currentTimeMillis() - manager.prefs.getLong("checkedAt", 0);
        // Skips the immediate check only for 0 up to just under 30 minutes, e.g. 600000 ms; a
        // negative value, from a clock set back, counts as stale.
        if (0 <= checkedTime && checkedTime < 1800000L /* 30 mins */) {
            return;
        }
        // One-shot job 805 also needs an unmetered network and is not queued twice while one is
        // still pending.
        if (sch.getPendingJob(805) == null) {
            sch.schedule(new JobInfo
                    .Builder(805, jobComponent)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .build()
            );
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        MobilePushApplication.isInForeground = true;
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, so the flag is already false while pause handling runs.
        MobilePushApplication.isInForeground = false;
        super.onPause();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the extras of the intent
        // that reopened the activity.
        setIntent(intent);
        if (notificationBridge != null) {
            // Every new intent is reported as a notification open, with no arguments and no result
            // callback.
            notificationBridge.invoke("notificationOpened", null, null);
        }
        // Only intents flagged with openMobileUpdate also notify the update bridge.
        if (intent.getBooleanExtra("openMobileUpdate", false)) {
            if (updateBridge != null) {
                updateBridge.invoke("updateOpened", null, null);
            }
        }
    }

    public final void playDefaultRingtone() {
        AudioManager audio = getSystemService(AudioManager.class);
        // Plays nothing in silent or vibrate mode or when the notification stream is muted, so the
        // sound follows the user's settings.
        if (audio == null
                || audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL
                || audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
            return;
        }
        // Uses the user's chosen notification sound; a null Uri or an unavailable ringtone ends
        // quietly.
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        if (defaultUri == null) {
            return;
        }
        android.media.Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultUri);
        if (r == null) {
            return;
        }
        // Notification usage attributes route playback to the notification stream whose volume was
        // checked above.
        r.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        r.play();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 802, sent by checkNotificationPermission, is handled here.
        if (requestCode == 802) {
            MethodResult r = pendingPermissionCallback;
            // Cleared before replying, so a new permission request can start even if the reply
            // leads to one.
            pendingPermissionCallback = null;
            if (r != null) {
                // An empty grant array, as when the request is cancelled, is answered with false.
                Integer grant = grantResults.length != 0 ? grantResults[0] : null;
                r.success(grant != null && grant == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    public final void checkNotificationPermission(MethodResult result) {
        // On Android 13 and later a disabled state triggers the POST_NOTIFICATIONS runtime request
        // instead of an immediate answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !((NotificationManager) notificationManagerProvider.getValue()).areNotificationsEnabled()) {
            if (pendingPermissionCallback != null) {
                // While a request is already in flight a second caller gets false at once, leaving
                // the first callback in place.
                result.success(false);
                return;
            }
            pendingPermissionCallback = result;
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 802);
            return;
        }
        // Below Android 13, or when notifications are already enabled, the answer is the current
        // enabled state.
        result.success(((NotificationManager) notificationManagerProvider.getValue()).areNotificationsEnabled());
    }
}

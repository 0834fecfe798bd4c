package com.selnetec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private ShadowNotificationManager notifications;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        JPushInterface.started = false;
        JPushInterface.alias = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Answer call(String method, Object arguments) {
        Answer answer = new Answer();
        activity.notificationBridge.callFromFlutter(method, arguments, answer);
        return answer;
    }

    @Test
    public void appStartStartsPushWithSavedScope() {
        MobilePushApplication.saveScope(app, "alice");
        app.onCreate();
        assertTrue(JPushInterface.started);
        assertEquals("alice", JPushInterface.alias);
    }

    @Test
    public void pushStaysOffWithoutScopeNotificationsOrKey() {
        app.onCreate();
        assertFalse(JPushInterface.started);
        MobilePushApplication.saveScope(app, "alice");
        notifications.setNotificationsEnabled(false);
        app.onCreate();
        assertFalse(JPushInterface.started);
        notifications.setNotificationsEnabled(true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .applicationInfo.metaData.putString("JPUSH_APPKEY", "");
        app.onCreate();
        assertFalse(JPushInterface.started);
    }

    @Test
    public void scopeIsSavedAndClearedThroughChannel() {
        assertEquals(Boolean.TRUE, call("saveScope", "alice").value);
        assertEquals("alice", call("getScope", null).value);
        assertEquals("alice", JPushInterface.alias);
        assertEquals(Boolean.TRUE, call("saveScope", null).value);
        assertNull(call("getScope", null).value);
    }

    private Notification chatAfter(String extra) {
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_MESSAGE)
            .putExtra(JPushMessageReceiver.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(803);
    }

    @Test
    public void chatMessageInBackgroundIsShown() {
        MobilePushApplication.saveScope(app, "alice");
        MobilePushApplication.isInForeground = false;
        Notification chat = chatAfter("{\"title\":\"A\",\"body\":\"B\"}");
        assertEquals(1, notifications.size());
        assertEquals("A", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
            shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void chatMessageIsDroppedUnlessShowable() {
        MobilePushApplication.isInForeground = false;
        assertNull(chatAfter("{\"title\":\"A\",\"body\":\"B\"}"));
        MobilePushApplication.saveScope(app, "alice");
        assertNull(chatAfter("not json"));
        assertNull(chatAfter("{\"title\":\"" + "x".repeat(4096) + "\",\"body\":\"B\"}"));
        MobilePushApplication.isInForeground = true;
        assertNull(chatAfter("{\"title\":\"A\",\"body\":\"B\"}"));
    }

    @Test
    public void permissionIsRequestedOnceAndAnswered() {
        notifications.setNotificationsEnabled(false);
        Answer first = call("checkNotificationPermission", null);
        assertEquals(802, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS",
            shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Boolean.FALSE, call("checkNotificationPermission", null).value);
        assertFalse(first.answered);
        activity.onRequestPermissionsResult(802, new String[] {"android.permission.POST_NOTIFICATIONS"},
            new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, first.value);

        Answer denied = call("checkNotificationPermission", null);
        activity.onRequestPermissionsResult(802, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, denied.value);

        notifications.setNotificationsEnabled(true);
        Object lastRequest = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Boolean.TRUE, call("checkNotificationPermission", null).value);
        assertSame(lastRequest, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void ringtonePlaysOnlyWhenAudible() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        assertEquals(null, call("playDefaultRingtone", null).value);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, null);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        call("playDefaultRingtone", null);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION,
            Uri.parse("content://media/internal/audio/media/1"));
        call("playDefaultRingtone", null);
        assertTrue(players.isEmpty());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Answer played = call("playDefaultRingtone", null);
        assertTrue(played.answered);
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
    }

    @Test
    public void newIntentReachesFlutterSide() {
        List<String> pushCalls = new ArrayList<>();
        List<String> updateCalls = new ArrayList<>();
        activity.notificationBridge.setFlutterSideHandler((method, arguments, result) -> pushCalls.add(method));
        activity.updateBridge.setFlutterSideHandler((method, arguments, result) -> updateCalls.add(method));
        activity.onNewIntent(new Intent(app, MainActivity.class));
        assertEquals(List.of("notificationOpened"), pushCalls);
        assertTrue(updateCalls.isEmpty());
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("openMobileUpdate", true));
        assertEquals(List.of("updateOpened"), updateCalls);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        assertTrue(call("somethingElse", null).notImplemented);
        Answer update = new Answer();
        activity.updateBridge.callFromFlutter("somethingElse", null, update);
        assertTrue(update.notImplemented);
    }
}

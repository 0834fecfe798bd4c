package com.selnetec.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.AppUpdateManager;
import unnamed.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final byte[] APK = "an update package".getBytes();
    private static File downloaded;

    private final AtomicInteger requests = new AtomicInteger();
    private int status = 200;
    private byte[] body = new byte[0];
    private HttpServer server;
    private Application app;
    private AppUpdateManager manager;

    /** Serves the finished download's bytes, as the system's downloads provider does. */
    public static final class DownloadsProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(downloaded, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppUpdateManager.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        AppUpdateManager.lastCheckElapsed = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        manager = new AppUpdateManager(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void drain() throws Exception {
        AppUpdateManager.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte next : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", next));
        }
        return hex.toString();
    }

    private void publish(long versionCode, String sha) throws Exception {
        body = new JSONObject().put("packageName", "com.selnetec.crm").put("versionCode", versionCode)
            .put("versionName", versionCode + ".0").put("size", APK.length).put("sha256", sha)
            .toString().getBytes();
    }

    private static Answer call(unnamed.ChannelBridge bridge, String method, Object arguments) throws Exception {
        Answer answer = new Answer();
        bridge.callFromFlutter(method, arguments, answer);
        drain();
        return answer;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    /** Fetches release 2 and finishes its download with the package's bytes. */
    private long finishedDownload(String sha) throws Exception {
        publish(2, sha);
        manager.fetchLatestStatus(null);
        long id = app.getSharedPreferences("mobile_updates", 0).getLong("downloadId", -1L);
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloaded = new File(app.getFilesDir(), "download.apk");
        try (FileOutputStream output = new FileOutputStream(downloaded)) {
            output.write(APK);
        }
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        return id;
    }

    @Test
    public void startSchedulesPeriodicAndOneShotChecks() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MobilePushApplication.isInForeground);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        JobInfo periodic = scheduler.getPendingJob(806);
        assertEquals(21600000L, periodic.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, periodic.getNetworkType());
        assertTrue(periodic.isPersisted());
        assertNotNull(scheduler.getPendingJob(805));

        scheduler.cancelAll();
        manager.prefs.edit().putLong("checkedAt", System.currentTimeMillis() - 60000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertNotNull(scheduler.getPendingJob(806));
        assertNull(scheduler.getPendingJob(805));
        assertFalse(MobilePushApplication.isInForeground);
    }

    private static JobParameters params(int jobId) {
        return new JobParameters(null, null, jobId, new PersistableBundle(), new Bundle(), null, 0,
            false, false, false, null, null, null);
    }

    @Test
    public void jobDownloadsNewerReleaseAndFinishes() throws Exception {
        publish(2, sha256(APK));
        MobileUpdateJob job = Robolectric.buildService(MobileUpdateJob.class).create().get();
        assertTrue(job.onStartJob(params(805)));
        drain();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertTrue(job.pendingJobs.isEmpty());
        assertEquals(1, downloads().getRequestCount());
        long id = manager.prefs.getLong("downloadId", -1L);
        assertEquals(AppUpdateManager.baseUrl + "com.selnetec.crm-2.apk",
            shadowOf(downloads().getRequest(id)).getUri().toString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<?, ?> state = (Map<?, ?>) call(activity.updateBridge, "getUpdateState", null).value;
        assertEquals("downloading", state.get("state"));
        assertEquals("2.0", state.get("versionName"));
        assertEquals(2L, state.get("versionCode"));
        assertEquals(0.0d, state.get("progress"));
        assertEquals(1, requests.get());
    }

    @Test
    public void stoppedJobIsNotFinished() throws Exception {
        publish(2, sha256(APK));
        MobileUpdateJob job = Robolectric.buildService(MobileUpdateJob.class).create().get();
        job.onStartJob(params(806));
        job.onStopJob(params(806));
        drain();
        assertFalse(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void missingManifestIsUnavailableAndCooledDown() throws Exception {
        status = 404;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("unavailable", ((Map<?, ?>) call(activity.updateBridge, "getUpdateState", null).value).get("state"));
        assertEquals("current", ((Map<?, ?>) call(activity.updateBridge, "getUpdateState", null).value).get("state"));
        assertEquals(1, requests.get());
    }

    @Test
    public void failedChecksThrowAndLeaveCheckedAtUnset() throws Exception {
        status = 500;
        assertThrows(IOException.class, () -> manager.fetchLatestStatus(null));
        status = 200;
        body = new byte[8 * 1024 + 1];
        assertThrows(IOException.class, () -> manager.fetchLatestStatus(null));
        assertFalse(manager.prefs.contains("checkedAt"));
    }

    @Test
    public void manifestRules() throws Exception {
        JSONObject valid = new JSONObject().put("packageName", "com.selnetec.crm").put("versionCode", 42)
            .put("versionName", "4.2").put("size", 10).put("sha256", sha256(APK));
        assertEquals("com.selnetec.crm-42.apk", CommonUtils.parseRelease(valid, "com.selnetec.crm").fileName());
        assertNull(CommonUtils.parseRelease(valid, "com.selnetec.crm").releaseNotes);
        assertEquals(CommonUtils.parseRelease(valid, "com.selnetec.crm"),
            CommonUtils.parseRelease(new JSONObject(valid.toString()), "com.selnetec.crm"));
        assertThrows(IOException.class, () -> CommonUtils.parseRelease(valid, "other.app"));
        for (Object[] bad : new Object[][] {{"versionCode", 0}, {"versionCode", 2100000001L}, {"size", 0},
                {"sha256", sha256(APK).toUpperCase()}}) {
            JSONObject manifest = new JSONObject(valid.toString()).put((String) bad[0], bad[1]);
            assertThrows(IOException.class, () -> CommonUtils.parseRelease(manifest, "com.selnetec.crm"));
        }
        valid.remove("versionName");
        assertThrows(org.json.JSONException.class, () -> CommonUtils.parseRelease(valid, "com.selnetec.crm"));
    }

    private void signBoth() {
        Signature signer = new Signature(new byte[] {1, 2, 3});
        SigningInfo signing = new SigningInfo();
        shadowOf(signing).setSignatures(new Signature[] {signer});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.selnetec.crm").signingInfo = signing;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.selnetec.crm";
        archive.versionName = "2.0";
        archive.setLongVersionCode(2L);
        archive.signingInfo = signing;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
            new File(app.getCacheDir(), "mobile-update-installer/com.selnetec.crm-2.apk").getAbsolutePath(), archive);
    }

    @Test
    public void installUpdateOpensInstallerWithVerifiedCopy() throws Exception {
        finishedDownload(sha256(APK));
        signBoth();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Boolean.FALSE, call(activity.updateBridge, "installUpdate", 3).value);
        assertEquals(Boolean.TRUE, call(activity.updateBridge, "installUpdate", 2).value);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = installer.getData();
        assertEquals("content://com.selnetec.crm.updates/mobile-update-installer/com.selnetec.crm-2.apk", apk.toString());
        try (InputStream input = app.getContentResolver().openInputStream(apk)) {
            assertArrayEquals(APK, input.readAllBytes());
        }
    }

    @Test
    public void wrongChecksumDeletesCopyAndForgetsRelease() throws Exception {
        finishedDownload(sha256("another package".getBytes()));
        signBoth();
        assertThrows(IOException.class, () -> manager.getApkUri(null));
        assertEquals(0, new File(app.getCacheDir(), "mobile-update-installer").list().length);
        assertFalse(manager.prefs.contains("release"));
    }

    @Test
    public void signerMismatchIsRefused() throws Exception {
        finishedDownload(sha256(APK));
        signBoth();
        SigningInfo other = new SigningInfo();
        shadowOf(other).setSignatures(new Signature[] {new Signature(new byte[] {9})});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.selnetec.crm").signingInfo = other;
        assertThrows(IOException.class, () -> manager.getApkUri(2L));
    }

    private Notification readyNotificationAfter(long downloadId) throws Exception {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(804);
    }

    @Test
    public void finishedDownloadPostsReadyNotification() throws Exception {
        long id = finishedDownload(sha256(APK));
        assertNull(readyNotificationAfter(id + 1));
        Notification ready = readyNotificationAfter(id);
        assertEquals("mobile_updates", ready.getChannelId());
        Intent tap = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("openMobileUpdate", false));
    }

    @Test
    public void ignoreVersionHidesReadyUpdate() throws Exception {
        long id = finishedDownload(sha256(APK));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertNotNull(readyNotificationAfter(id));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("mobile_updates", call(activity.updateBridge, "ignoreVersion", 0).errorCode);
        Answer ignored = call(activity.updateBridge, "ignoreVersion", 2);
        assertTrue(ignored.answered && ignored.value == null && ignored.errorCode == null);
        assertNull(notifications.getNotification(804));
        assertEquals(Boolean.TRUE, manager.getUpdateState().get("ignored"));
        assertNull(readyNotificationAfter(id));
    }
}

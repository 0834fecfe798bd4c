/*
 * Checks a remote JSON release manifest for a newer build of the installed package and downloads
 * that build through the system DownloadManager. Before the finished file is handed out through a
 * file provider, it checks the file's size, SHA-256 checksum, package identity and signing
 * certificates. A notification is posted once the download is ready. State lives in private
 * SharedPreferences: the tracked download id, the raw manifest of the release being fetched, the
 * last check time and an ignored version code. buildStatusMap turns that state and the download's
 * progress into a map whose state is current, downloading, failed or ready. fetchLatestStatus and
 * getUpdateState refresh that picture from the network, and all entry points that change state
 * serialize on the shared static lock.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.selnetec.crm.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUpdateManager {
    private static final String PREFS = "mobile_updates";

    /**
     * Also used as the PendingIntent request code, so the ready notification and its tap intent
     * share one number.
     */
    private static final int NOTIFICATION_ID = 804;
    private static final String CHANNEL_ID = "mobile_updates";

    /**
     * Five minutes; getUpdateState skips the network while either the persisted check time or the
     * last in-process attempt is younger than this.
     */
    private static final long FAILURE_LOOKUP_COOLDOWN_MS = 5L * 60L * 1000L;
    /**
     * Upper bound on the manifest body; the read buffer is one byte larger so an oversized body
     * can be detected.
     */
    private static final int MAX_VERSION_MANIFEST_BYTES = 8 * 1024;

    /**
     * The update server's base address: latest.json and each APK lie under it.
     */
    public static String baseUrl = "https://updates.example/downloads/client/app-android/";

    /**
     * Static, so every instance in the process serializes on the same monitor; it is reentrant,
     * which lets locked methods call buildStatusMap.
     */
    public static final Object lock = new Object();
    public static final ExecutorService executor =
        Executors.newSingleThreadExecutor();
    /**
     * Elapsed-realtime of the last network attempt made by getUpdateState, held in memory only and
     * null until the first attempt; it throttles failed checks, which never write checkedAt.
     */
    public static Long lastCheckElapsed;

    public final Context context;
    public final SharedPreferences prefs;
    public final DownloadManager downloadManager;
    public final NotificationManager notificationManager;

    /**
     * Resolves the preference file and both system services once; nothing is fetched or read from
     * preferences here.
     */
    public AppUpdateManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        downloadManager = context.getSystemService(DownloadManager.class);
        notificationManager = context.getSystemService(NotificationManager.class);
    }

    /**
     * Fetches latest.json, enqueues a download when the manifest names a suitable newer release,
     * records the check time and returns the status map; a 404 yields the cached status instead of
     * an error.
     */
    public final Map<String, Object> fetchLatestStatus(Network network) throws
        PackageManager.NameNotFoundException, IOException, JSONException {
        synchronized (lock) {
            URL url = new URL(baseUrl + "latest.json");
            // Uses the given network when one is passed and it yields a connection, otherwise the
            // default route.
            URLConnection connection =
                network != null ? network.openConnection(url) : null;
            if (connection == null) {
                connection = url.openConnection();
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            JSONObject manifest;
            try {
                // Redirects are not followed, so any 3xx answer ends in the non-200 IOException
                // below.
                http.setInstanceFollowRedirects(false);
                http.setConnectTimeout(8000);
                http.setReadTimeout(8000);
                http.setUseCaches(false);
                http.setRequestProperty("Accept", "application/json");
                int responseCode = http.getResponseCode();
                if (responseCode == 404) {
                    // No manifest published: report "unavailable" instead of "current"
                    prefs
                        .edit()
                        .putLong("checkedAt", System.currentTimeMillis())
                        .apply();
                    // Only the current state is rewritten, and on a copy; a stored release that is
                    // still downloading, failed or ready keeps its own state.
                    Map<String, Object> status = buildStatusMap();
                    if (CommonUtils.equal(status.get("state"), "current")) {
                        Map<String, Object> unavailable =
                            new LinkedHashMap<>(status);
                        unavailable.put("state", "unavailable");
                        status = unavailable;
                    }
                    return status;
                }
                if (responseCode != 200) {
                    throw new IOException(
                        "Version endpoint returned HTTP " + responseCode
                    );
                }
                String body;
                try (InputStream input = http.getInputStream()) {
                    // Reads at most the limit plus one byte; filling the whole buffer means the
                    // body is too large. Example: an 8192-byte body gives total 8192 and passes,
                    // while 8193 bytes fill the 8193-byte buffer and throw.
                    byte[] buffer = new byte[MAX_VERSION_MANIFEST_BYTES + 1];
                    int total = 0;
                    while (total < buffer.length) {
                        int read = input.read(buffer, total, buffer.length - total);
                        if (read < 0) {
                            break;
                        }
                        total += read;
                    }
                    if (total == buffer.length) {
                        throw new IOException("Version manifest exceeds 8 KiB");
                    }
                    body = new String(buffer, 0, total, Encodings.DEFAULT);
                }
                manifest = new JSONObject(body);
            } finally {
                // Runs on every path, including the 404 return and any exception from reading or
                // parsing.
                http.disconnect();
            }

            ReleaseInfo latest = CommonUtils.parseRelease(
                manifest,
                context.getPackageName()
            );
            long installed = getVersionCode(
                context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
            );
            ReleaseInfo stored = loadStoredRelease();
            // Downloads only when the release is newer than the installed build, not older than
            // the stored release, and either differs from it or its download failed (no tracked
            // download also reads as failed). Example: installed 40, stored 41 downloading,
            // identical manifest 41 means no new download; manifest 42 replaces it.
            if (
                latest.versionCode > installed &&
                (stored == null || latest.versionCode >= stored.versionCode) &&
                (!latest.equals(stored) ||
                    queryDownloadStatus().status == DownloadManager.STATUS_FAILED)
            ) {
                // Same version code with different content means the published release changed;
                // this throws before clearDownload, so the existing download and stored manifest
                // stay and checkedAt is not written.
                if (
                    stored != null &&
                    stored.versionCode == latest.versionCode &&
                    !stored.equals(latest)
                ) {
                    throw new IOException("Published version changed");
                }
                // Drops the previous download, its stored manifest and any cached installer copies
                // before the new request is enqueued.
                clearDownload();
                // Limited to unmetered, non-roaming networks and saved under the app's external
                // files directory by the manifest's file name.
                DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(baseUrl + latest.fileName())
                )
                    .setTitle("示例应用 " + latest.versionName)
                    .setDescription("正在下载版本更新")
                    .setMimeType("application/octet-stream")
                    .setAllowedOverMetered(false)
                    .setAllowedOverRoaming(false)
                    .setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE
                    )
                    .setDestinationInExternalFilesDir(
                        context,
                        "mobile-updates",
                        latest.fileName()
                    );
                long downloadId = downloadManager.enqueue(request);
                // commit reports whether the id and manifest were written; on failure the
                // just-enqueued download is removed so no untracked download remains.
                if (
                    !prefs
                        .edit()
                        .putLong("downloadId", downloadId)
                        .putString("release", manifest.toString())
                        .commit()
                ) {
                    downloadManager.remove(downloadId);
                    throw new IOException("Could not save update download");
                }
            }
            // Written only after a parsed manifest and any needed enqueue succeed, which restarts
            // the persisted cooldown in getUpdateState.
            prefs.edit().putLong("checkedAt", System.currentTimeMillis()).apply();
            return buildStatusMap();
        }
    }

    /**
     * Forgets the tracked download in DownloadManager and preferences, deletes copied installer
     * files and cancels the ready notification. It takes no lock itself; the callers in this class
     * call it while holding the lock.
     */
    public final void clearDownload() {
        long downloadId = prefs.getLong("downloadId", -1L);
        // -1 is the default when no id is stored, so nothing is removed from DownloadManager in
        // that case.
        if (downloadId >= 0L) {
            downloadManager.remove(downloadId);
        }
        prefs.edit().remove("downloadId").remove("release").commit();
        File[] files = new File(
            context.getCacheDir(),
            "mobile-update-installer"
        ).listFiles();
        // listFiles returns null when the installer directory does not exist yet.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Queries the stored download id (-1 when none) and returns status and bytes so far from the
     * first cursor row.
     */
    public final DownloadProgress queryDownloadStatus() throws IOException {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(
            prefs.getLong("downloadId", -1L)
        );
        try (Cursor cursor = downloadManager.query(query)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new DownloadProgress(
                    cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"))
                );
            }
        }
        // No tracked download counts as failed so a new one can be started
        return new DownloadProgress(DownloadManager.STATUS_FAILED, 0L);
    }

    /**
     * Records a version the user chose to skip; buildStatusMap then marks that release as ignored
     * and showReadyNotification stays silent for it.
     */
    public final void ignoreVersion(long versionCode) throws IOException,
        JSONException {
        synchronized (lock) {
            // Accepts 1 through 2100000000 inclusive; anything else throws before preferences are
            // touched.
            if (versionCode < 1L || versionCode >= 2100000001L) {
                throw new IllegalArgumentException(
                    "Failed requirement."
                );
            }
            if (
                !prefs
                    .edit()
                    .putLong("ignoredVersionCode", versionCode)
                    .commit()
            ) {
                throw new IOException("Could not save the ignored version");
            }
            ReleaseInfo release = loadStoredRelease();
            // Cancels the ready notification only when it belongs to the release now being
            // ignored.
            if (release != null && release.versionCode == versionCode) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        }
    }

    /**
     * Posts the ready notification for a completed download, typically reported by its id. It only
     * posts when the id is the tracked one, the status is ready, the release is not ignored and
     * notifications may be shown.
     */
    public final void showReadyNotification(long downloadId) {
        synchronized (lock) {
            // The negative check stops an id of -1 from matching the -1 default when no download
            // is stored.
            if (
                downloadId != prefs.getLong("downloadId", -1L) ||
                downloadId < 0L
            ) {
                return;
            }
            Map<String, Object> status = buildStatusMap();
            if (
                !CommonUtils.equal(status.get("state"), "ready") ||
                CommonUtils.equal(status.get("ignored"), Boolean.TRUE)
            ) {
                return;
            }
            // From API 33 the runtime notification permission is also required, beyond the
            // notifications-enabled switch.
            if (
                !notificationManager.areNotificationsEnabled() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    context.checkSelfPermission(
                        "android.permission.POST_NOTIFICATIONS"
                    ) !=
                    PackageManager.PERMISSION_GRANTED)
            ) {
                return;
            }
            // Registering the channel on every call is allowed by the platform; a channel with the
            // same id already created is kept.
            notificationManager.createNotificationChannel(
                new NotificationChannel(
                    CHANNEL_ID,
                    "版本更新",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            );
            Intent intent = new Intent(
                context,
                MainActivity.class
            ).putExtra("openMobileUpdate", true);
            // The request code is NOTIFICATION_ID, and FLAG_UPDATE_CURRENT refreshes the extras of
            // an earlier PendingIntent with that code.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationManager.notify(
                NOTIFICATION_ID,
                new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("示例应用新版已下载")
                    .setContentText("点击打开版本更新，安装新版")
                    .setSmallIcon(
                        android.R.drawable.stat_sys_download_done
                    )
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
            );
        }
    }

    /**
     * Returns the cached status while either cooldown holds, otherwise makes one network check on
     * the default route and falls back to the cached status on any error.
     */
    public final Map<String, Object> getUpdateState() {
        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            Long failedAt = lastCheckElapsed;
            // A negative age, as after the wall clock moves back, does not count as recent and so
            // allows a check.
            long persistedAge =
                System.currentTimeMillis() - prefs.getLong("checkedAt", 0L);
            if (
                (persistedAge >= 0L &&
                    persistedAge < FAILURE_LOOKUP_COOLDOWN_MS) ||
                (failedAt != null &&
                    now - failedAt < FAILURE_LOOKUP_COOLDOWN_MS)
            ) {
                return buildStatusMap();
            }
            // Set before the attempt so a failure also starts the in-memory cooldown. Example: an
            // attempt at elapsed 100000 ms blocks further checks until 400000 ms.
            lastCheckElapsed = now;
            try {
                return fetchLatestStatus(null);
            } catch (Exception ignored) {
                return buildStatusMap();
            }
        }
    }

    /**
     * Copies the finished download into the cache installer directory, verifies it and returns a
     * provider URI for it. It returns null when no stored release matches expectedVersionCode, the
     * release is not newer than the installed build, or the download has not succeeded.
     */
    public final Uri getApkUri(Long expectedVersionCode) throws
        PackageManager.NameNotFoundException, IOException,
        NoSuchAlgorithmException, JSONException {
        synchronized (lock) {
            ReleaseInfo release = loadStoredRelease();
            if (
                release == null ||
                (expectedVersionCode != null &&
                    release.versionCode != expectedVersionCode)
            ) {
                return null;
            }
            long installed = getVersionCode(
                context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
            );
            if (
                release.versionCode <= installed ||
                queryDownloadStatus().status != DownloadManager.STATUS_SUCCESSFUL
            ) {
                return null;
            }
            File file = new File(
                new File(context.getCacheDir(), "mobile-update-installer"),
                release.fileName()
            );
            try {
                new File(
                    context.getCacheDir(),
                    "mobile-update-installer"
                ).mkdirs();
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                long copied = 0L;
                // The copy is hashed as it is written, so the file is read only once.
                try (
                    ParcelFileDescriptor.AutoCloseInputStream input =
                        new ParcelFileDescriptor.AutoCloseInputStream(
                            downloadManager.openDownloadedFile(
                                prefs.getLong("downloadId", -1L)
                            )
                        );
                    FileOutputStream output = new FileOutputStream(file)
                ) {
                    byte[] buffer = new byte[64 * 1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        copied += read;
                        // Stops as soon as more bytes than the manifest size arrive, bounding the
                        // copy to the declared size.
                        if (copied > release.size) {
                            throw new IOException("Invalid APK size");
                        }
                        digest.update(buffer, 0, read);
                        output.write(buffer, 0, read);
                    }
                }

                // Builds a lowercase hex digest, two digits per byte, compared as text with the
                // manifest checksum.
                StringBuilder actual = new StringBuilder();
                for (byte next : digest.digest()) {
                    actual.append(String.format("%02x", next));
                }
                // Both must match exactly; a file shorter than declared passes the loop but fails
                // here.
                if (
                    copied != release.size ||
                    !actual.toString().equals(release.checksum)
                ) {
                    throw new IOException("APK checksum mismatch");
                }
                verifyApkSignature(file, release);
            } catch (Exception e) {
                file.delete();
                clearDownload();
                throw e;
            }

            // The authority is the package name plus .updates, pointing at the copy in the
            // installer directory.
            return FileProviderUtils.uriForFile(
                context,
                context.getPackageName() + ".updates",
                file
            );
        }
    }

    /**
     * Returns currentVersion and notificationsEnabled always, adding release fields, progress and
     * state when a stored release is newer than the installed build; otherwise state is current.
     */
    public final Map<String, Object> buildStatusMap() {
        try {
            synchronized (lock) {
                PackageInfo installed = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
                KeyValuePair[] pairs = new KeyValuePair[2];
                pairs[0] = new KeyValuePair(
                    "currentVersion",
                    installed.versionName != null ? installed.versionName : ""
                );
                pairs[1] = new KeyValuePair(
                    "notificationsEnabled",
                    notificationManager.areNotificationsEnabled()
                );
                Map<String, Object> map =
                    new LinkedHashMap<>(MapUtil.capacityFor(2));
                MapUtil.putPairs(map, pairs);

                ReleaseInfo release = loadStoredRelease();
                // A stored release no newer than the installed build has been installed or
                // superseded, so its download is cleared.
                if (
                    release != null &&
                    release.versionCode <= getVersionCode(installed)
                ) {
                    clearDownload();
                }
                if (
                    release != null &&
                    release.versionCode > getVersionCode(installed)
                ) {
                    DownloadProgress progress = queryDownloadStatus();
                    map.put("versionName", release.versionName);
                    map.put("versionCode", release.versionCode);
                    // Compared with default 0, which ignoreVersion never stores, so this stays
                    // false until a version is ignored.
                    map.put(
                        "ignored",
                        prefs.getLong("ignoredVersionCode", 0L) ==
                            release.versionCode
                    );
                    if (release.publishedAt != null) {
                        map.put("publishedAt", release.publishedAt);
                    }
                    if (release.releaseNotes != null) {
                        map.put("releaseNotes", release.releaseNotes);
                    }
                    // Bytes so far over the manifest size, clamped into 0 to 1. Example: 30 MB of
                    // a 60 MB release gives 0.5.
                    double fraction =
                        (double) progress.bytesSoFar / release.size;
                    if (fraction < 0.0d) {
                        fraction = 0.0d;
                    } else if (fraction > 1.0d) {
                        fraction = 1.0d;
                    }
                    map.put("progress", fraction);
                    // Pending, running and paused downloads all report downloading.
                    map.put(
                        "state",
                        progress.status == DownloadManager.STATUS_SUCCESSFUL
                            ? "ready"
                            : progress.status == DownloadManager.STATUS_FAILED
                                  ? "failed"
                                  : "downloading"
                    );
                } else {
                    map.put("state", "current");
                }
                return map;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as NameNotFoundException leave the method unwrapped through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Re-parses the manifest JSON saved when the download was enqueued; null when none is stored.
     */
    public final ReleaseInfo loadStoredRelease() throws IOException,
        JSONException {
        String text = prefs.getString("release", null);
        if (text == null) {
            return null;
        }
        return CommonUtils.parseRelease(
            new JSONObject(text),
            context.getPackageName()
        );
    }

    /**
     * Requires the archive's package name, version name and version code to match this app and the
     * release. Its signer set must also be non-empty and equal to the installed app's signers,
     * otherwise it throws.
     */
    @SuppressWarnings("deprecation")
    public final void verifyApkSignature(File file, ReleaseInfo release) throws
        PackageManager.NameNotFoundException, IOException {
        PackageManager packageManager = context.getPackageManager();
        // The same flag is used for the archive and the installed package, so both certificate
        // sets come from the same source and compare alike.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? PackageManager.GET_SIGNING_CERTIFICATES
            : PackageManager.GET_SIGNATURES;
        PackageInfo archive = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), flags);
        if (archive == null) {
            throw new IOException("Invalid Android package");
        }
        Set<String> archiveCertificates = getSigningCertificates(archive);
        if (
            !CommonUtils.equal(archive.packageName, context.getPackageName()) ||
            !CommonUtils.equal(archive.versionName, release.versionName) ||
            getVersionCode(archive) != release.versionCode ||
            archiveCertificates.isEmpty()
        ) {
            throw new IOException("APK identity or signing certificate mismatch");
        }

        PackageInfo installed = packageManager.getPackageInfo(
            context.getPackageName(),
            flags
        );
        if (!archiveCertificates.equals(getSigningCertificates(installed))) {
            throw new IOException("APK identity or signing certificate mismatch");
        }
    }

    /**
     * Long version code from API 28, which includes any major part; the legacy int field before
     * that.
     */
    public static long getVersionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? info.getLongVersionCode()
            : info.versionCode;
    }

    /**
     * Returns signer certificates as strings from toCharsString. The result is empty when the info
     * carries none, which lets verifyApkSignature reject unsigned archives.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public static Set<String> getSigningCertificates(PackageInfo info) {
        Signature[] signatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? (info.signingInfo != null ? info.signingInfo.getApkContentsSigners()
                                         : null)
            : info.signatures;
        if (signatures == null) {
            return EmptySets.EMPTY;
        }
        List<String> values = new ArrayList<>(signatures.length);
        for (Signature signature : signatures) {
            values.add(signature.toCharsString());
        }
        switch (values.size()) {
            case 0:
                return EmptySets.EMPTY;
            case 1:
                return Collections.singleton(values.get(0));
            default:
                // Removes duplicate signers while keeping their order
                Set<String> unique =
                    new LinkedHashSet<>(MapUtil.capacityFor(values.size()));
                unique.addAll(values);
                return unique;
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
        Throwable thrown
    ) throws T {
        throw (T) thrown;
    }
}

package unnamed;

import java.util.Objects;

/**
 * One published release as read from latest.json. Two releases with the same fields are equal.
 */
public final class ReleaseInfo {

    public final String packageName;
    public final long versionCode;
    public final String versionName;
    public final long size;
    public final String checksum;
    public final String publishedAt;
    public final String releaseNotes;

    public ReleaseInfo(String packageName, long versionCode, String versionName, long size,
                       String checksum, String publishedAt, String releaseNotes) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.size = size;
        this.checksum = checksum;
        this.publishedAt = publishedAt;
        this.releaseNotes = releaseNotes;
    }

    /**
     * The APK's name on the server and in the cache, e.g. com.selnetec.crm-42.apk. A package name
     * and a number only, so it is safe in a URL path and as a file name.
     */
    public final String fileName() {
        return packageName + "-" + versionCode + ".apk";
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ReleaseInfo)) {
            return false;
        }
        ReleaseInfo that = (ReleaseInfo) other;
        return versionCode == that.versionCode && size == that.size
                && packageName.equals(that.packageName)
                && versionName.equals(that.versionName)
                && checksum.equals(that.checksum)
                && Objects.equals(publishedAt, that.publishedAt)
                && Objects.equals(releaseNotes, that.releaseNotes);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(packageName, versionCode, versionName, size, checksum, publishedAt, releaseNotes);
    }
}

package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {

    private static final Pattern SHA256 = Pattern.compile("[0-9a-f]{64}");

    private CommonUtils() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Reads a release manifest. The package must be the given one, versionCode 1 to 2100000000,
     * size above 0 and sha256 64 lowercase hex digits; publishedAt and releaseNotes are optional.
     */
    public static ReleaseInfo parseRelease(JSONObject manifest, String packageName) throws
        IOException, JSONException {
        if (!packageName.equals(manifest.getString("packageName"))) {
            throw new IOException("Release is for another package");
        }
        long versionCode = manifest.getLong("versionCode");
        if (versionCode < 1L || versionCode > 2100000000L) {
            throw new IOException("Invalid versionCode");
        }
        long size = manifest.getLong("size");
        if (size <= 0L) {
            throw new IOException("Invalid size");
        }
        String checksum = manifest.getString("sha256");
        if (!SHA256.matcher(checksum).matches()) {
            throw new IOException("Invalid sha256");
        }
        return new ReleaseInfo(
            packageName,
            versionCode,
            manifest.getString("versionName"),
            size,
            checksum,
            manifest.isNull("publishedAt") ? null : manifest.getString("publishedAt"),
            manifest.isNull("releaseNotes") ? null : manifest.getString("releaseNotes")
        );
    }
}

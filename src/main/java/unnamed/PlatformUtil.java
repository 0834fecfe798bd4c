package unnamed;

import android.os.Build;

public final class PlatformUtil {

    /**
     * The device, model, maker and SDK level, for logs.
     */
    public static final String DEVICE_INFO =
        Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private PlatformUtil() {
    }
}

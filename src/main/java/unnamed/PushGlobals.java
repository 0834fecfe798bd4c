package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.selnetec.crm.MobilePushApplication;

public final class PushGlobals {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final int ALIAS_SEQUENCE = 1;

    private PushGlobals() {
    }

    /**
     * Push is available once the manifest carries a JPush app key.
     */
    public static boolean isAvailable(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData;
            String appKey = metaData != null ? metaData.getString("JPUSH_APPKEY") : null;
            return appKey != null && !appKey.isEmpty();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the SDK and registers the saved scope as this device's alias.
     */
    public static void start(Context context) {
        JPushInterface.init(context);
        JPushInterface.setAlias(context, ALIAS_SEQUENCE, MobilePushApplication.getScope(context));
    }
}

/*
 * Stores the push scope and provider in the private "mobile_push" preferences and starts push
 * delivery at application start and after each scope change. Push starts only when a scope exists,
 * the push library reports itself available and notifications are enabled.
 */
package com.selnetec.crm;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import unnamed.PushGlobals;

public final class MobilePushApplication extends Application {

    public static boolean isInForeground;

    public static String getScope(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mobile_push", Context.MODE_PRIVATE);
        // A scope counts only when the provider is "jpush"; under the default provider value any
        // stored scope is hidden and getScope returns null.
        if ("jpush".equals(sp.getString("provider", "umeng"))) {
            return sp.getString("scope", null);
        }
        return null;
    }

    public static boolean saveScope(Context context, String scope) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mobile_push", Context.MODE_PRIVATE).edit();
        // Clearing removes both keys, while saving also marks the provider as "jpush" so getScope
        // returns the new scope. commit writes synchronously and returns whether it succeeded.
        if (scope == null) {
            return editor
                    .remove("scope")
                    .remove("provider")
                    .commit();
        } else {
            return editor
                    .putString("scope", scope)
                    .putString("provider", "jpush")
                    .commit();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        startPush(this);
    }

    public static void startPush(Context context) {
        // 已保存推送范围时初始化推送服务
        if (getScope(context) != null) {
            try {
                // Any runtime failure here, including a null NotificationManager, is swallowed so
                // application start continues.
                if (PushGlobals.isAvailable(context) && context.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
                    PushGlobals.start(context);
                }
            } catch (RuntimeException ignored) {}
        }
    }
}

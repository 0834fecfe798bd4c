/*
 * Stand-in for the JPush Android SDK's entry point (the SDK is not served): it reaches no push
 * server, and keeps whether it was started and the alias it was given.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    public static boolean started;
    public static String alias;

    private JPushInterface() {
    }

    public static void init(Context context) {
        started = true;
    }

    /**
     * The sequence is ignored and no alias result callback follows, unlike the SDK, which reports
     * the outcome asynchronously.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}

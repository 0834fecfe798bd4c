/*
 * Stand-in for the JPush Android SDK's custom message (the SDK is not served).
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String extra;
}

/*
 * Receives JPush custom messages and hands each extra payload of bounded length to a RunnableTask
 * posted on the shared main-thread handler.
 */
package com.selnetec.crm;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import unnamed.PushGlobals;
import unnamed.RunnableTask;

public final class JPushChatReceiver extends JPushMessageReceiver {

    @Override
    public final void onMessage(Context context, CustomMessage message) {
        if (message != null) {
            Context applicationContext = context.getApplicationContext();
            String extra = message.extra;
            // Oversized payloads are ignored
            if (extra != null && extra.length() <= 4096) {
                // The application context is passed so the queued task does not keep the
                // short-lived receiver context.
                PushGlobals.mainHandler.post(new RunnableTask(25, applicationContext, extra));
            }
        }
    }
}

/*
 * Declares an app-owned subclass of the JPush common service, adding no behaviour.
 */
package com.selnetec.crm;

import cn.jpush.android.service.JCommonService;

public final class JPushChatService extends JCommonService {
}

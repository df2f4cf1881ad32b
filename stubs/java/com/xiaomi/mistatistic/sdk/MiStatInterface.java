// Stand-in for the Xiaomi statistics SDK: records nothing visible and sends nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.provider.Settings;

public class MiStatInterface {
    private MiStatInterface() {
    }

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }

    public static void setUploadPolicy(int policy, long value) {
    }

    /** The device's ANDROID_ID, or a fixed string when there is none. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "0000000000000000";
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}

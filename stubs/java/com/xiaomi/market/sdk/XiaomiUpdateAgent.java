// Stand-in for the Xiaomi market update SDK (an app store, not available): update() always answers "no update"
// (status 1, updateInfo null) through the listener, posted to the main thread.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static boolean updateAutoPopup = true;
    private static XiaomiUpdateListener updateListener;

    private XiaomiUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        updateListener = listener;
    }

    /** The listener is read when the answer arrives, so one set right after update() still hears it. */
    public static void update(Context context, boolean debug) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /** Downloads and installs an offered update; no update is ever offered here. */
    public static void arrange() {
    }
}

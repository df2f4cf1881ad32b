// Stand-in for the Xiaomi market update SDK (an app store, not available): receives the update check result.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    /** updateStatus: 0 = update available, 1 = no update. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

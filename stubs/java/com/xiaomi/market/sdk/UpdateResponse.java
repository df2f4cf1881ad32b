// Stand-in for the Xiaomi market update SDK (an app store, not available): the details of an available update.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public String versionName;
    public String updateLog;
}

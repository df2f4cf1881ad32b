// Stand-in for the MobAPI SDK (not available): getAPI hands out the API objects by name; nothing calls it.
package com.mob.mobapi;

import com.mob.mobapi.apis.Weather;

public class MobAPI {
    private MobAPI() {
    }

    public static Object getAPI(String name) {
        return "Weather".equals(name) ? new Weather() : null;
    }
}

/*
 * Looks up the Weather API object from MobAPI by name and keeps it in api.
 */
package pridania.user.model;

import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.Weather;

/**
 * 调用MobAPI
 */

public class MobAPIModel {

    Weather api;    //天气预报
    public MobAPIModel() {
        api = (Weather) MobAPI.getAPI("Weather");
    }
}

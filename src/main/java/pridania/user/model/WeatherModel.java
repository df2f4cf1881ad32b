/*
 * Queries an external weather service for a province and city. The request goes through getOther,
 * not post, and unlike the other models it sends no user id or token.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

public class WeatherModel {



    /**
     * 查询天气
     */
    public void query(String province,String city, HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams("http://apicloud.mob.com/v1/weather/query");
        // The service key travels as an ordinary body field next to the location.
        params.addBodyParameter("key", "YOUR_MOB_APP_KEY");
        params.addBodyParameter("city", city);
        params.addBodyParameter("province", province);
        HttpRequestUtils.getInstance().getOther(params, httpCallBack);
    }

}

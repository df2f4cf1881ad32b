/*
 * Posts the stored user id and token to the home banner endpoint and leaves the reply to the
 * caller's callback; an empty string is sent for either value that was never stored.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 广告（首页轮播）
 */
public class AdvertModel {

    /**
     * 首页轮播广告 -> AdvertEntity
     */
    public void getBannerAdvert(HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADVERT_BANNER);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }
}

/*
 * Requests a WeChat OAuth2 access token by sending the app id, app secret and authorization code
 * to WeChat's token endpoint; the reply goes to the callback.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 微信获取access_token
 */
public class OAuth2Model {

    /**
     * 获取access_token
     *
     * @param appid         App ID
     * @param app_secret    App Secret
     * @param code          微信返回的code
     * @param httpCallBack  STRING回调   jsonToMap
     */
    public void wxOAuth2(String appid, String app_secret, String code, HttpRequestCallBack httpCallBack) {
        //https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";

        // grant_type is fixed to authorization_code, and the request goes through getOther instead
        // of the post used for the app's own server.
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("appid",appid);
        params.addBodyParameter("secret",app_secret);
        params.addBodyParameter("code",code);
        params.addBodyParameter("grant_type","authorization_code");
        HttpRequestUtils.getInstance().getOther(params, httpCallBack);
    }
}

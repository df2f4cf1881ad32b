/*
 * Static helpers for address requests from the order page: recognising an address from free text,
 * adding a new address and updating a stored one. The three posting helpers each attach the saved
 * user_id and token from AppSetting and post through HttpRequestUtils, and the result comes back
 * through the callback.
 */
package pridania.user.model;

import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.OrderAddress;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 下单页 地质库地址相关网络请求
 */
public class OrderAddressModel {

    /**
     * Sends the caller's text unchanged as keywords, together with the credentials.
     */
    public static void recognitionAddress(String addr, HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_RECOGNITION);
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        params.addBodyParameter("keywords", addr);
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    public static void getAddress() {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_INDEX);
    }

    /**
     * 添加地址
     * @param addressInfo   地址Bean
     * @param httpCallBack  HttpRequestCallBack
     */
    public static void addAddress(OrderAddress addressInfo, HttpRequestCallBack httpCallBack){
        // name, phone and address come straight from the bean's getters. The region ids, use flag
        // and coordinates go through String.valueOf, e.g. a longitude of 114.117238 becomes
        // "114.117238", and type is passed as given.
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_ADD);
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        params.addBodyParameter("name",addressInfo.getName());
        params.addBodyParameter("phone",addressInfo.getTel());
        params.addBodyParameter("address",addressInfo.getAddress_detail());

        params.addBodyParameter("province",String.valueOf(addressInfo.getProvince()));
        params.addBodyParameter("city",String.valueOf(addressInfo.getCity()));
        params.addBodyParameter("area",String.valueOf(addressInfo.getArea()));

        params.addBodyParameter("use",String.valueOf(addressInfo.getUse()));
        params.addBodyParameter("lng",String.valueOf(addressInfo.getLng()));
        params.addBodyParameter("lat",String.valueOf(addressInfo.getLat()));
        params.addBodyParameter("type",addressInfo.getType());
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * Sends the same fields as addAddress, but reads them from an AddressInfo and first adds
     * addr_id to name the record to change.
     */
    public static void updateAddress(AddressInfo addressInfo, HttpRequestCallBack httpCallBack){
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_UPDATE);
        params.addBodyParameter("addr_id", String.valueOf(addressInfo.getId()));
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        params.addBodyParameter("name",addressInfo.getName());
        params.addBodyParameter("phone",addressInfo.getTel());
        params.addBodyParameter("address",addressInfo.getAddress_detail());

        params.addBodyParameter("province",String.valueOf(addressInfo.getProvince()));
        params.addBodyParameter("city",String.valueOf(addressInfo.getCity()));
        params.addBodyParameter("area",String.valueOf(addressInfo.getArea()));

        params.addBodyParameter("use",String.valueOf(addressInfo.getUse()));
        params.addBodyParameter("lng",String.valueOf(addressInfo.getLng()));
        params.addBodyParameter("lat",String.valueOf(addressInfo.getLat()));
        params.addBodyParameter("type",addressInfo.getType());
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

}

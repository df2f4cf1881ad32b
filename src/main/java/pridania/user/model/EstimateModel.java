/*
 * Posts a price-estimate request for a shipment between two provinces at a given weight; the
 * answer arrives through the callback.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 预估价格
 */
public class EstimateModel {

    /**
     * 预估价格
     *
     * @param callBack
     */
    public void estimatePrice(int from_id, int to_id, int weight, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams(ApiUrl.GETPRICE);
        // The three ints are sent as decimal strings, e.g. from_id 19 becomes "19"; no user_id or
        // token is attached to this request.
        params.addBodyParameter("send_province", String.valueOf(from_id));
        params.addBodyParameter("receive_province", String.valueOf(to_id));
        params.addBodyParameter("weight", String.valueOf(weight));
        HttpRequestUtils.getInstance().post(params, callBack);
    }
}

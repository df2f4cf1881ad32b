/*
 * Builds xUtils RequestParams for the address-book endpoints and sends each one through the shared
 * private post, which appends the stored user id and token before handing the request to
 * HttpRequestUtils. Every public method returns at once, and results and errors reach only the
 * caller's HttpRequestCallBack. Numeric ids and page numbers are sent as decimal strings, so page
 * 2 becomes "2".
 */
package pridania.user.model;

import pridania.user.model.bean.AddressInfo;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 地址簿相关网络请求
 */
public class AddressModel {

    /**
     * 全部地址（不分寄件/收件）
     */
    public void getAddressAll(int page, HttpRequestCallBack httpCallBack) {
        // Uses the same list endpoint as getAddress but sends no type parameter.
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_LIST);
        params.addBodyParameter("page", String.valueOf(page));
        post(params, httpCallBack);
    }

    /**
     * 寄件地址
     */
    public void getAddressSend(int page, HttpRequestCallBack httpCallBack) {
        // Always takes the send branch of getAddress, so it posts type=send.
        getAddress(true, page, httpCallBack);
    }

    /**
     * 地址列表
     *
     * @param isSend true 寄件地址（type=send）| false 收件地址（type=receive）
     */
    public void getAddress(boolean isSend, int page, HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_LIST);
        params.addBodyParameter("type", isSend ? "send" : "receive");
        params.addBodyParameter("page", String.valueOf(page));
        post(params, httpCallBack);
    }

    /**
     * 单个地址详情
     */
    public void getAddressDefault(int addr_id, HttpRequestCallBack httpCallBack) {
        // Posts one addr_id to the address info endpoint, unlike getDefaultAddress below, which
        // sends no id.
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_INFO);
        params.addBodyParameter("addr_id", String.valueOf(addr_id));
        post(params, httpCallBack);
    }

    /**
     * 默认地址：data.list = [寄件, 收件]
     */
    public void getDefaultAddress(HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_DEFAULT);
        post(params, httpCallBack);
    }

    /**
     * 公益收件地址
     */
    public void getAddressReceive公益(HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_PUBLIC);
        post(params, httpCallBack);
    }

    /**
     * 删除地址
     */
    public void deleteAddress(int addr_id, HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_DELETE);
        params.addBodyParameter("addr_id", String.valueOf(addr_id));
        post(params, httpCallBack);
    }

    /**
     * 地址联想：keywords 为输入的详细地址，省市区为已选的区域 ID
     */
    public void searchAddress(int page, AddressInfo addressInfo, HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ADDRESS_SEARCH);
        params.addBodyParameter("page", String.valueOf(page));
        // keywords comes from address_detail; a region id left at its int default of 0 is sent as
        // "0".
        params.addBodyParameter("keywords", addressInfo.getAddress_detail());
        params.addBodyParameter("province", String.valueOf(addressInfo.getProvince()));
        params.addBodyParameter("city", String.valueOf(addressInfo.getCity()));
        params.addBodyParameter("area", String.valueOf(addressInfo.getArea()));
        post(params, httpCallBack);
    }

    /**
     * 加上 user_id、token 后提交
     */
    private void post(RequestParams params, HttpRequestCallBack httpCallBack) {
        // Reads both values on every call, so a new login is picked up without rebuilding this
        // model; when nothing is stored, empty strings are sent.
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }
}

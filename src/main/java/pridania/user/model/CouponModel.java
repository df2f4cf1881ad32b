/*
 * Builds coupon requests for the server and reads the saved coupon list from the local database.
 * The four network methods each add their own body fields and then call requestWithUser, which
 * appends the saved user_id and token and posts through HttpRequestUtils, so their results reach
 * the caller only through the callback. The no-argument getCouponList works differently: it runs
 * at once against the local database and filters by the logged-in user held by MyApplication.
 */
package pridania.user.model;

import java.util.List;

import pridania.user.MyApplication;
import pridania.user.model.bean.CouponEntity;
import pridania.user.model.bean.UserEntity;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

/**
 * 优惠券接口
 */
public class CouponModel {

    /**
     * 获取优惠券列表
     *
     * @param loadPage           页码
     * @param httpRequestCallBack 回调
     */
    public void getCouponList(int loadPage, HttpRequestCallBack httpRequestCallBack) {
        // Uses the same endpoint as getOrderCouponList; the general list differs from the
        // per-order list only in leaving out order_id.
        RequestParams params = new RequestParams(ApiUrl.GET_COUPONS);
        params.addBodyParameter("page", String.valueOf(loadPage));
        requestWithUser(params, httpRequestCallBack);
    }

    /**
     * 订单优惠券列表
     *
     * @param orderId             订单ID
     * @param page                页码
     * @param httpRequestCallBack 回调
     */
    public void getOrderCouponList(int orderId, int page, HttpRequestCallBack httpRequestCallBack) {
        RequestParams params = new RequestParams(ApiUrl.GET_COUPONS);
        params.addBodyParameter("order_id", String.valueOf(orderId));
        params.addBodyParameter("page", String.valueOf(page));
        requestWithUser(params, httpRequestCallBack);
    }

    /**
     * 支付成功调用
     */
    public void getPaySuccessCoupon(int order_id, HttpRequestCallBack requestCallBack) {
        // It goes through requestWithUser only to pick up user_id and token. The endpoint is
        // PAY_FINISH, not the coupon list.
        RequestParams params = new RequestParams(ApiUrl.PAY_FINISH);
        params.addBodyParameter("order_id", String.valueOf(order_id));
        requestWithUser(params, requestCallBack);
    }

    /**
     * 领取优惠劵
     */
    public void receiveCoupon(int couponId, HttpRequestCallBack requestCallBack) {
        RequestParams params = new RequestParams(ApiUrl.RECEIVE_COUPON);
        params.addBodyParameter("coupon_id", String.valueOf(couponId));
        requestWithUser(params, requestCallBack);
    }

    /**
     * Credentials are appended after the caller's own fields. Both come from AppSetting with an
     * empty-string default, so a logged-out user still sends the request, with empty user_id and
     * token.
     */
    private void requestWithUser(RequestParams params, HttpRequestCallBack requestCallBack){
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        HttpRequestUtils.getInstance().post(params, requestCallBack);
    }

    /**
     * 获取优惠券展示列表
     */
    public List<CouponEntity> getCouponList() {
        // Reads the stored coupons from the local database, keeping rows whose user_id equals the
        // current user's.
        UserEntity userEntity = MyApplication.getInstance().getUserEntity();
        if(userEntity != null){
            try {
                return DatabaseHelper.getDbManager().selector(CouponEntity.class)
                        .where("user_id", "=", userEntity.getUser_id()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Reached when MyApplication holds no user or the query throws DbException, so callers
        // must check for null, not only for an empty list.
        return null;
    }
}

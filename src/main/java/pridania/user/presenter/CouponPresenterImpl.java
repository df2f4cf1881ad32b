/*
 * Loads and claims coupons through CouponModel and reports each outcome to a CouponView through
 * getCouponSuccess or getCouponFail. The two list methods parse the response's top-level JSON
 * array into CouponEntity lists; getCouponList also stores that list in the local database after
 * updating the view. getCoupons returns a list directly, without a callback, from a new
 * CouponModel. getPaySuccessCoupon parses a single CouponInfo and treats a null result as failure,
 * while receiveCoupon reports success with a null argument.
 */
package pridania.user.presenter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.model.CouponModel;
import pridania.user.model.bean.CouponEntity;
import pridania.user.model.bean.CouponInfo;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.CouponView;

public class CouponPresenterImpl  {

    private final String TAG = "红包";

    private CouponModel couponModel;
    private CouponView couponView;

    /**
     * Leaves couponModel and couponView null, so of the methods here only getCoupons, which builds
     * its own model, works on an instance made this way.
     */
    public CouponPresenterImpl(){
    }
    public CouponPresenterImpl(CouponView couponView) {
        this.couponView = couponView;
        couponModel = new CouponModel();
    }


    public void getOrderCouponList(int orderId,int loadPage) {

        couponModel.getOrderCouponList(orderId,loadPage, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                String couponLisString = responseBean.getJsonArray().toString();
                // A TypeToken carries the generic list type that a class literal would lose
                // through erasure.
                Type type = new TypeToken<ArrayList<CouponEntity>>() {
                }.getType();

                List<CouponEntity> couponEntities = GsonUtils.getInstance().fromJson(couponLisString, type);
                couponView.getCouponSuccess(couponEntities);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                couponView.getCouponFail(msg,errorCode);
            }
        });
    }

    public void getCouponList( int loadPage){

        couponModel.getCouponList(  loadPage, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                String couponLisString = responseBean.getJsonArray().toString();
                Type type = new TypeToken<ArrayList<CouponEntity>>() {
                }.getType();

                List<CouponEntity> couponEntities = GsonUtils.getInstance().fromJson(couponLisString, type);
                couponView.getCouponSuccess(couponEntities);
                // The view is updated first and the database write follows, so the screen does not
                // wait for the save.
                DatabaseHelper.saveOrUpdate(couponEntities);

            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                couponView.getCouponFail(msg,errorCode);
            }
        });
    }

    public List<CouponEntity> getCoupons(){
        // Builds a fresh CouponModel on each call and returns its result directly, independent of
        // this presenter's own model and view.
        return new CouponModel().getCouponList();
    }

    public void getPaySuccessCoupon( int  orderId){
        couponModel.getPaySuccessCoupon( orderId, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                CouponInfo couponInfo = GsonUtils.getInstance().fromJson(responseBean.getDataString(), CouponInfo.class);
                // A null parse, for example when the response has no data string, becomes a
                // failure using the response bean's message and code.
                if (couponInfo!=null){
                    couponView.getCouponSuccess(couponInfo);
                }else {
                    couponView.getCouponFail(responseBean.getMsg(),responseBean.getCode());
                }

            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                couponView.getCouponFail(msg,errorCode);
            }
        });
    }

    public void receiveCoupon(int couponId){
        couponModel.receiveCoupon(couponId,new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {

                // Success carries null, so the view must handle a null argument to tell a claim
                // apart from a list or single-coupon result.
                couponView.getCouponSuccess(null);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                couponView.getCouponFail(msg,errorCode);

            }
        });
    }

}

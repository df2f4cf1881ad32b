/*
 * Fetches one page of the signed-in user's orders. getAllOrder posts the user id and token that
 * the login presenters stored in AppSetting, plus the page number, to ORDER_LIST. On success the
 * "list" array in the response JSON becomes a list of OrderBean objects for the OrderAllView. A
 * missing array or any request failure reports the response code and message instead.
 */
package pridania.user.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderBean;
import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.view.OrderAllView;

import org.json.JSONException;
import org.xutils.http.RequestParams;

public class OrderAllPresenterImpl implements OrderAllPresenter {

    private OrderAllView orderAllView;
    private Context context;
    private String TAG = "订单列表操作";

    public OrderAllPresenterImpl(Context context, OrderAllView orderAllView) {
        this.context = context;
        this.orderAllView = orderAllView;
    }

    /**
     * Each successful page replaces this list rather than adding to it, so it only ever holds the
     * latest page.
     */
    private List<OrderBean> orderList = new ArrayList<>();

    @Override
    public void getAllOrder(int page) {
        RequestParams params =
                new RequestParams(ApiUrl.ORDER_LIST);
        // If no login has been stored, empty strings are sent and the request still goes out.
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        params.addBodyParameter("page", String.valueOf(page));
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {


            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // The TypeToken keeps the OrderBean element type, which a plain ArrayList class
                // literal loses at runtime; without it Gson would not build OrderBean items.
                Type listType = new TypeToken<ArrayList<OrderBean>>() {
                }.getType();
                try {

                    // The array under "list" is read from the response object and re-serialized to
                    // text for Gson. If that key is absent or is not an array, getJSONArray throws
                    // JSONException and the catch reports a failure.
                    orderList = GsonUtils.getInstance().fromJson(responseBean.getJsonObject().getJSONArray("list").toString(), listType);
                    orderAllView.getAllOrderSuccess(orderList);
                } catch (JSONException e) {
                    orderAllView.getAllOrderFail(responseBean.getCode(), responseBean.getMsg());

                    Log.e(TAG, "", e);
                }
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {


                // Every status takes the default branch, so each failure reaches the view with the
                // bean's code and message.
                switch (status) {

                    default:
                        orderAllView.getAllOrderFail(httpResponseBean.getCode(), httpResponseBean.getMsg());

                        break;
                }

            }
        });
    }
    @Override
    public void onSuccess() {
        
    }

    @Override
    public void onFail() {

    }
}

/*
 * Fetches logistics data through LogisticsModel and turns each JSON reply into beans for one of
 * two views. A page of past express queries goes to QueryLogisticsView, and the tracking detail
 * for one shipment number goes to QueryLogisticView. Each constructor stores only its own view and
 * leaves the other null. An instance built for one view must therefore be used only with the query
 * method that reports to that view.
 */
package pridania.user.presenter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.model.LogisticsModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.LogisticsHistroyInfo;
import pridania.user.model.bean.LogisticsInfoEntity;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.QueryLogisticView;
import pridania.user.view.QueryLogisticsView;

public class QueryLogisticsPresentetImpl {
    private final String TAG = "物流操作";
    private LogisticsModel logisticsModel;
    private QueryLogisticView queryLogisticView;
    private QueryLogisticsView queryLogisticsView;

    /**
     * Sets only queryLogisticView, so queryLogisticsHistroy needs the other constructor.
     */
    public QueryLogisticsPresentetImpl(QueryLogisticView queryLogisticView) {
        this.queryLogisticView = queryLogisticView;
        logisticsModel = new LogisticsModel();
    }

    public QueryLogisticsPresentetImpl(QueryLogisticsView queryLogisticsView) {
        this.queryLogisticsView = queryLogisticsView;
        logisticsModel = new LogisticsModel();
    }

    /**
     * Results arrive through the callback, and either the parsed list or the failure message and
     * status go to queryLogisticsView.
     */
    public void queryLogisticsHistroy(int page){
        logisticsModel.queryLogisticsHistroy(page, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                // TypeToken keeps the element type that erasure would drop, so Gson builds
                // LogisticsHistroyInfo items rather than untyped maps.
                Type type = new TypeToken<ArrayList<LogisticsHistroyInfo>>() {}.getType();
                List<LogisticsHistroyInfo> histroyInfoList = GsonUtils.getInstance().fromJson(httpResponseBean.getJsonArray().toString(), type);
                queryLogisticsView.queryExpressNosSuccess(histroyInfoList);
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean responseBean) {
                queryLogisticsView.queryExpressNosFail(message, status);
            }
        });
    }

    public void queryLogistics(String ship_no){
        logisticsModel.queryLogistics(ship_no, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                LogisticsInfoEntity logisticsInfo = GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(),LogisticsInfoEntity.class);
                queryLogisticView.queryLogisticSuccess(logisticsInfo);
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                // The failure text and code are read from the response bean, not from the status
                // and message arguments.
                queryLogisticView.queryLogisticFail(httpResponseBean.getMsg(),httpResponseBean.getCode());
            }
        });
    }


}

/*
 * Computes shipping price estimates for a route and weight and shows them on an EstimateView.
 * alterProvince stores the route and always requests a new price. alterWeight adjusts the weight
 * and, once a price entity is cached, only re-renders that entity with the new weight instead of
 * asking the server again. estimatePrice sends defaults for unset provinces and caches the
 * returned entity.
 */
package pridania.user.presenter;

import android.content.Context;

import pridania.user.model.EstimateModel;
import pridania.user.model.bean.EstimateEntity;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.EstimateView;

public class EstimatePresenterImpl {
    private EstimateView estimateView;
    private Context context;
    private int from_province_id;
    private int to_province_id;
    private float price;
    /**
     * Starts at 1 and changes only through alterWeight.
     */
    private int weight = 1;
    private EstimateEntity estimateEntity;

    public EstimatePresenterImpl(EstimateView estimateView, Context context) {
        this.estimateView = estimateView;
        this.context = context;
    }

    public void alterProvince(int from_province_id, int to_province_id) {
        this.from_province_id = from_province_id;
        this.to_province_id = to_province_id;
        estimatePrice();
    }

    public void alterWeight(int alter) {

        // 重量为1时不再减少，超过47时不再增加
        if (weight != 1 || alter >= 0) {
            // With steps of 1: weight 1 and alter -1 leaves 1; weight 47 and alter +1 gives 48;
            // weight 48 and alter +1 stays 48, so 48 is the upper stop.
            if (weight > 47 && alter > 0) {

            } else {
                weight += alter;
            }
        }

        // After the first successful fetch, weight changes never reach the server; the view gets
        // the cached entity together with the new weight.
        if (estimateEntity != null) {
            estimateView.estimatePrice(estimateEntity, weight);
        } else {
            estimatePrice();
        }

    }

    private void estimatePrice() {
        EstimateModel estimateModel = new EstimateModel();
        // A province id of 0 counts as unset and is sent as 19 for the origin and 1 for the
        // destination.
        estimateModel.estimatePrice(from_province_id == 0 ? 19 : from_province_id, to_province_id == 0 ? 1 : to_province_id, weight, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                estimateEntity = GsonUtils.getInstance().fromJson(responseBean.getDataString(), EstimateEntity.class);
                estimateView.estimatePrice(estimateEntity, weight);

            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                Toast.showLong(context, responseBean.getMsg());
                // On failure with a cached entity, its three price fields are zeroed and shown
                // again. Without one, only the toast appears.
                if (estimateEntity != null) {
                    estimateEntity.setPrice(0);
                    estimateEntity.setTo_price(0);
                    estimateEntity.setTo_extra_price(0);
                    estimateView.estimatePrice(estimateEntity, weight);
                }

            }
        });
    }

}

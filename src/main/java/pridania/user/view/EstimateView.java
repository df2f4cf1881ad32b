/*
 * Receives an EstimateEntity with an int weight, plus sender and receiver province ids as strings.
 */
package pridania.user.view;

import pridania.user.model.bean.EstimateEntity;

public interface EstimateView {
    void estimatePrice(EstimateEntity estimateEntity, int weight);
    void getSendProvinceId(String provinceId);
    void getReceiverProvinceId(String provinceId);
}

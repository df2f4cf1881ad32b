/*
 * Logistics query result for one shipment; failure takes message first, then code.
 */
package pridania.user.view;

import pridania.user.model.bean.LogisticsInfoEntity;

public interface QueryLogisticView {

    void queryLogisticSuccess(LogisticsInfoEntity data);
    void queryLogisticFail(String message, int code);

}

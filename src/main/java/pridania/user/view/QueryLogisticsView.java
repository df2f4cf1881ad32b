/*
 * Result of loading the logistics history list; failure takes message first, then code.
 */
package pridania.user.view;

import java.util.List;

import pridania.user.model.bean.LogisticsHistroyInfo;

public interface QueryLogisticsView {

    void queryExpressNosSuccess(List<LogisticsHistroyInfo> data);
    void queryExpressNosFail(String message, int code);

}

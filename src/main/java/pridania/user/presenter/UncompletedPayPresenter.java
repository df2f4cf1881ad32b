/*
 * Declares the single Alipay payment call that a payment presenter must provide.
 */
package pridania.user.presenter;

import pridania.user.model.bean.enums.AlipayOrderInfo;

public interface UncompletedPayPresenter {
    public void alipay(AlipayOrderInfo alipayOrderInfo);
}

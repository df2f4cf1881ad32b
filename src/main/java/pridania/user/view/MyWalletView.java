/*
 * Wallet query result; the failure takes code first, then message.
 */
package pridania.user.view;

import pridania.user.model.bean.WalletEntity;

public interface MyWalletView {
    void getWalletSuccess(WalletEntity data);
    void getWalletFail(int code, String message);
}

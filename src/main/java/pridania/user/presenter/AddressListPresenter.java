/*
 * Declares the address operations of a list presenter: paged loads of all, send-side or filtered
 * addresses, and lookups of default send, receive and public addresses reported to a
 * SendExpressView.
 */
package pridania.user.presenter;

import pridania.user.view.SendExpressView;

public interface AddressListPresenter {

    void getAddressAll(int loadPage);
    void getAddressSend(int loadPage);
    void getDefaultSendAddress(int addres_id,SendExpressView sendExpressView);
    void getDefaultAddress(SendExpressView sendExpressView);
    void getDefaultReceiveAddress(int addres_id, SendExpressView sendExpressView);
    void getAddress(boolean isSend, int loadPage);
    void getPublicAddressDefault(SendExpressView sendExpressView);
}

/*
 * Callbacks for loading the address list and deleting one entry, whose position comes back on
 * success.
 */
package pridania.user.view;

import java.util.List;

import pridania.user.model.bean.AddressEditInfo;

public interface AddressListView {

    void deleteAddressSuccess(int position);
    void deleteAddressFail(String message, int code);

    void getAddressListSuccess(List<AddressEditInfo> data);
    void getAddressListFail(String message, int code);

}

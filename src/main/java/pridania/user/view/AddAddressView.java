/*
 * Callbacks for adding, editing and recognising an address, each with a success method and a
 * failure taking message, then code.
 */
package pridania.user.view;

import pridania.user.model.bean.AddressInfo;

public interface AddAddressView {

    //新增
    void addAddressSuccess(AddressInfo data);
    void addAddressFail(String message, int code);
    //编辑
    void updateAddressSuccess();
    void updateAddressFail(String message, int code);
	
    //识别
    void recognitionAddressSuccess(AddressInfo data);
    void recognitionAddressFail(String message, int code);
	
}

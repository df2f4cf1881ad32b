/*
 * Connects address screens to OrderAddressModel. Each public method starts one request and turns
 * the callback into view calls. Recognition and add both parse the response's data string into an
 * AddressInfo with the shared Gson instance, while update only signals the outcome.
 * recognitionAddress reports to the view given at construction; addAddress and updateAddress
 * report to the view passed in with each call.
 */
package pridania.user.presenter;

import pridania.user.model.OrderAddressModel;
import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderAddress;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.AddAddressView;

public class AddressAddDelPresenterIMpl {

    /**
     * View fixed at construction; only recognitionAddress reports to it, because the other two
     * methods take their own view parameter, which shadows this field.
     */
    private AddAddressView addAddressView;

    public AddressAddDelPresenterIMpl(AddAddressView addAddressView){
        this.addAddressView = addAddressView;
    }

    public void recognitionAddress(String keywords){
        OrderAddressModel.recognitionAddress(keywords, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // The parsed object goes to the view unchecked, so a response with no data string
                // reaches recognitionAddressSuccess as null.
                AddressInfo addressInfo = GsonUtils.getInstance().fromJson(responseBean.getDataString(), AddressInfo.class);
                addAddressView.recognitionAddressSuccess(addressInfo);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                // Recognition failures reuse the add-failure callback, so the view cannot tell the
                // two requests apart by which method it receives.
                addAddressView.addAddressFail(msg,errorCode);
            }
        });
    }

    /**
     * The parameter shadows the field, so results go to the view passed here, even if it differs
     * from the one given to the constructor.
     */
    public void addAddress(final AddAddressView addAddressView, OrderAddress addAddress){
        OrderAddressModel.addAddress(addAddress, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                AddressInfo addressInfo = GsonUtils.getInstance().fromJson(responseBean.getDataString(), AddressInfo.class);
                addAddressView.addAddressSuccess(addressInfo);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                addAddressView.addAddressFail(msg,errorCode);
            }
        });
    }


    public  void updateAddress( final AddAddressView addAddressView,AddressInfo address){
        OrderAddressModel.updateAddress(address, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // The response body is ignored; the view learns only that the update succeeded.
                addAddressView.updateAddressSuccess();
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                addAddressView.updateAddressFail(msg,errorCode);
            }
        });
    }
}

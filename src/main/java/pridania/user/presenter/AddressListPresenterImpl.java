/*
 * Fetches address data through an AddressModel and turns each response into calls on either the
 * AddressListView given at construction or a SendExpressView passed with the call. Paged list
 * methods parse AddressEditInfo lists for the list view. Default-address lookups parse AddressInfo
 * objects for the express view, and some of them turn a null or empty result into a failure with a
 * fixed message. Parsed lists are kept in fields and replaced on each success. The no-argument
 * constructor leaves the list view null.
 */
package pridania.user.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.model.AddressModel;
import pridania.user.model.bean.AddressEditInfo;
import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.AddressListView;
import pridania.user.view.SendExpressView;

public class AddressListPresenterImpl  implements  AddressListPresenter{

    private String TAG = "地址列表操作";
    private Context context;
    private AddressListView addressListView;
    /**
     * Holds the last page from getAddressAll, getAddressSend or getAddress; each success replaces
     * it rather than appending, so pages are not merged here.
     */
    private List<AddressEditInfo> addressInfoList = new ArrayList<AddressEditInfo>();
    /**
     * Holds the last result of getDefaultAddress or getPublicAddressDefault, replaced on each
     * success.
     */
    private List<AddressInfo> addressInfos = new ArrayList<AddressInfo>();
    private AddressModel addressModel;
    public AddressListPresenterImpl(){
        // The field has no initializer, so this check is always true and each presenter builds its
        // own model.
        if (addressModel==null){
            addressModel=new AddressModel();
        }
    }
    public AddressListPresenterImpl( Context context, AddressListView addressListView){
        this.context = context;
        this.addressListView = addressListView;
        if (addressModel==null){
            addressModel=new AddressModel();
        }
    }

    @Override
    public void getAddressAll(int loadPage) {

        addressModel.getAddressAll( loadPage, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                Type type = new TypeToken<ArrayList<AddressEditInfo>>() {
                }.getType();
                // This method reads the response's data string, while getAddress and
                // getAddressSend's siblings read getJsonArray, because the responses differ in
                // shape.
                addressInfoList = GsonUtils.getInstance().fromJson(responseBean.getDataString(), type);
                addressListView.getAddressListSuccess(addressInfoList);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                // Uses the callback's msg and errorCode, whereas the other list methods take
                // message and code from the response bean.
                addressListView.getAddressListFail(msg, errorCode);
            }
        });
    }

    @Override
    public void getAddressSend(int loadPage) {

        addressModel.getAddressSend(loadPage, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                Type type = new TypeToken<ArrayList<AddressEditInfo>>() {
                }.getType();
                addressInfoList = GsonUtils.getInstance().fromJson(responseBean.getDataString(), type);
                addressListView.getAddressListSuccess(addressInfoList);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                // Message and code come from the response bean, not from the callback's
                // parameters.
                addressListView.getAddressListFail(responseBean.getMsg(), responseBean.getCode());
            }
        });

    }

    @Override
    public void getDefaultSendAddress(int addres_id,final SendExpressView sendExpressView) {

        addressModel.getAddressDefault(addres_id,new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                AddressInfo addressInfo =GsonUtils.getInstance().fromJson(responseBean.getDataString(), AddressInfo.class);
                // When Gson yields null, for example with no data string, the view gets a failure
                // with a fixed message and the response's code instead of a success.
                if (addressInfo!=null){
                    sendExpressView.getDefaultSendAddressSuccess(addressInfo);

                }else {
                    sendExpressView.getDefaultAddressFail("当前地址不存在！",responseBean.getCode());
                }
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                sendExpressView.getDefaultAddressFail(responseBean.getMsg(),responseBean.getCode());

            }
        });
    }
    /**
     * Calls the same model method as getDefaultSendAddress with the given id; the two differ only
     * in which success callback the view receives.
     */
    @Override
    public void getDefaultReceiveAddress(int addres_id,final SendExpressView sendExpressView) {

        addressModel.getAddressDefault(addres_id,new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                AddressInfo addressInfo =GsonUtils.getInstance().fromJson(responseBean.getDataString(), AddressInfo.class);
                if (addressInfo!=null){
                    sendExpressView.getDefaultReceiverAddressSuccess(addressInfo);

                }else {
                    sendExpressView.getDefaultAddressFail("当前地址不存在！",responseBean.getCode());
                }
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                sendExpressView.getDefaultAddressFail(responseBean.getMsg(),responseBean.getCode());

            }
        });
    }

    @Override
    public void getDefaultAddress(final SendExpressView sendExpressView) {
        addressModel.getDefaultAddress( new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                try {
                    Type type = new TypeToken<ArrayList<AddressInfo>>() {
                    }.getType();
                    // Expects a "list" array inside the response object. A missing key or a parse
                    // error lands in the catch, which reports the response's message and logs the
                    // exception.
                    addressInfos = GsonUtils.getInstance().fromJson(responseBean.getJsonObject().getJSONArray("list").toString(), type);

                    // An empty list becomes a failure with a fixed message; a null parse result
                    // throws here, and the catch also turns that into a failure.
                    if (addressInfos.size()>0){
                        sendExpressView.getDefaultAddressSuccess(addressInfos);
                    }else {
                        sendExpressView.getDefaultAddressFail("没有默认地址",responseBean.getCode());
                    }
                }catch (Exception e){
                    sendExpressView.getDefaultAddressFail(responseBean.getMsg(),responseBean.getCode());
                    Log.e(TAG,"解析地址列表错误！",e);
                }

            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                sendExpressView.getDefaultAddressFail(responseBean.getMsg(),responseBean.getCode());

            }
        });
    }

    @Override
    public void getAddress(boolean isSend, int loadPage) {

        // isSend is passed straight to the model, and any choice between address kinds is made
        // there.
        addressModel.getAddress(isSend,  loadPage, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                Type type = new TypeToken<ArrayList<AddressEditInfo>>() {
                }.getType();
                // Parses the response's top-level JSON array rather than its data string.
                addressInfoList = GsonUtils.getInstance().fromJson(responseBean.getJsonArray().toString(), type);
                addressListView.getAddressListSuccess(addressInfoList);
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                addressListView.getAddressListFail(responseBean.getMsg(), responseBean.getCode());
            }
        });
    }

    @Override
    public void getPublicAddressDefault(final SendExpressView sendExpressView) {
        addressModel.getAddressReceive公益(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                Type type = new TypeToken<ArrayList<AddressInfo>>() {
                }.getType();

                // Unlike getDefaultAddress, there is no empty check, so an empty list is passed to
                // the success callback.
                addressInfos=GsonUtils.getInstance().fromJson(responseBean.getJsonArray().toString(), type);

                sendExpressView.getPublicAddressDefaultSuccess(addressInfos);


            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                // Failures reuse the shared default-address failure callback.
                sendExpressView.getDefaultAddressFail(responseBean.getMsg(),responseBean.getCode());

            }
        });
    }

    /**
     * position is not sent with the request; it is only echoed to deleteAddressSuccess so the view
     * knows which row the deleted id belonged to.
     */
    public void deleteAddress(int addres_id,final int position) {

        addressModel.deleteAddress( addres_id,  new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {

                addressListView.deleteAddressSuccess(position);

            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                addressListView.deleteAddressFail(msg,errorCode);

            }
        });
    }
}

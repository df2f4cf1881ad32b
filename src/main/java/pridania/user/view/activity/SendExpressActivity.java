/*
 * Lets the user fill in a parcel shipment and submit it as an order. initVariable asks the address
 * presenter for sender and receiver addresses, and results from the address screens arrive through
 * onActivityResult. addSendAddressView and addReceiveAddressView copy each address onto the screen
 * and into orderShipEntity. Once both province ids are known they ask the estimate presenter for a
 * price, which comes back through estimatePrice. The call button adds the current location and
 * weight and sends the order; on success the waiting-courier screen opens. addressList holds the
 * sender at index 0 and receivers from index 1.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.CouponEntity;
import pridania.user.model.bean.EstimateEntity;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.model.bean.OrderUncompletedBean;
import pridania.user.model.bean.ReceiveBean;
import pridania.user.presenter.AddressListPresenterImpl;
import pridania.user.presenter.CouponPresenterImpl;
import pridania.user.presenter.EstimatePresenterImpl;
import pridania.user.presenter.OrderPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Gps;
import pridania.user.utils.Log;
import pridania.user.utils.PositionUtil;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.view.EstimateView;
import pridania.user.view.SendExpressView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 描 述：寄快递界面
 */
@ContentView(R.layout.activity_send_express)
public class SendExpressActivity extends BaseActivity implements SendExpressView,EstimateView {
    //寄件人
    @ViewInject(R.id.sendExpress_sendName_TV)
    private TextView contactNameTV;
    @ViewInject(R.id.sendExpress_sendAdd_TV)
    private TextView contactAddressTV;
    @ViewInject(R.id.sendExpress_接收Name_TV)
    private TextView receiverNameTV;
    @ViewInject(R.id.sendExpress_接收Add_TV)
    private TextView receiverAddressTV;    //默认地址信息
    @ViewInject(R.id.sendExpress_接收AddressList_TV)
    private TextView receiverAddressListTV;
    @ViewInject(R.id.send_call_BT)
    private Button callBT;

    private OrderPresenterImpl orderPresenter;
    private AddressListPresenterImpl addressListPresenter;
    /**
     * Order being built: sender fields come from addSendAddressView, the receiver list from
     * addReceiveAddressView, and location, address ids and weight are set when the user submits.
     */
    private OrderShipEntity orderShipEntity;
    private EstimatePresenterImpl estimatePresenter;

    private boolean isPublic;   //是否是公益寄快递
    private int receive_addr;//接件人地址id
    private int send_addr;//发件人地址id
    private  AMapLocation aMapLocation;
    /**
     * Province ids of the sender and receiver; 0 means not known yet, and checkProvince rejects
     * that.
     */
    private int from_province_id;
    private int to_province_id;
    /**
     * visibleAddress replaces this list with the presenter's list when it has more than one entry,
     * so receivers may then fill index 1 and beyond.
     */
    private List<AddressInfo> addressList;
    private AddressInfo sendAddress, receiveAddress;
    /**
     * One request code serves every address screen launched here; onActivityResult tells sender
     * from receiver by the returned isSend extra.
     */
    final private int REQUEST_CODE = 344865;
    //估价
    @ViewInject(R.id.extraPrice_TV)
    private TextView extraPriceTV;
    @ViewInject(R.id.estimateWeight_TV)
    private TextView estimateWeightTV;
    @ViewInject(R.id.send_estimatePrice_TV)
    private TextView estimatePriceTV;
    @ViewInject(R.id.send_hint_LL)
    private LinearLayout hintLL;
    @ViewInject(R.id.send_call_LL)
    private LinearLayout callLL;
    @ViewInject(R.id.sendExpress_coupon_TV)
    private TextView couponTV;

    /**
     * Parcel weight, starting at 1; estimatePrice overwrites it and the call button copies it into
     * the order.
     */
    private int weight = 1;
    /**
     * Code passed by the launching screen; 1108 together with comeOffWork shows the hint area in
     * place of the call area.
     */
    private int code;
    private float price;

    /**
     * 校验收发省份；公益寄件时不校验，直接返回false
     */
    private boolean checkProvince() {
        boolean provincesSet = false;
        if (!isPublic) {
            // The product is zero when at least one id is still 0. For example, from 11 and to 0
            // gives 0, so a toast shows and the send button is greyed out.
            if (from_province_id * to_province_id != 0) {
                provincesSet = true;
            }
            if (!provincesSet)
                Toast.showShort(context, "地址信息错误！");
            setSendBTClickable(provincesSet);
        }
        return provincesSet;
    }

    @ViewInject(R.id.sendExpress_estimate_CL)
    private ConstraintLayout estimateCL;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "寄快递界面";
        context = this;
    }

    @Override
    protected void initVariable() {
        orderPresenter=new OrderPresenterImpl(this);
        addressListPresenter=new AddressListPresenterImpl();
        estimatePresenter = new EstimatePresenterImpl(this, context);
        orderShipEntity=new OrderShipEntity();
        // Two slots, [sender, receiver], filled by the callbacks and results in any order.
        addressList = new ArrayList<>(Arrays.asList(new AddressInfo(), new AddressInfo()));
        isPublic=getIntent().getBooleanExtra("isPublic", false);
        // Public sending loads the public default list. Otherwise both ids from the intent must be
        // nonzero to fetch each side by id; if either is missing, the account's default addresses
        // are loaded instead.
        if (isPublic) {
            addressListPresenter.getPublicAddressDefault(this);
        } else {
            int send_id = getIntent().getIntExtra("senderAddrId", 0);
            int receiver_id = getIntent().getIntExtra("receiverAddrId", 0);
            if (send_id*receiver_id!=0){
                addressListPresenter.getDefaultSendAddress(send_id,this);
                addressListPresenter.getDefaultReceiveAddress(receiver_id,this);
            }else {
                addressListPresenter.getDefaultAddress(this);
            }
        }
        code = getIntent().getIntExtra("code", 0);
    }

    @Override
    protected void initLayout() {
        //状态栏颜色
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("寄快递");
        tvRight.setText(R.string.CustomerService);
        if (addressList!=null&&addressList.size()==0){

        }
        getLocationPermissions();
        extraPriceTV.setVisibility(View.GONE);
        if (isPublic){
            couponTV.setText("公益寄件免费");
            couponTV.setVisibility(View.VISIBLE);
            receiverAddressListTV.setText(" ");
            receiverAddressListTV.setBackgroundResource(R.drawable.bg_public);
        }
        // Outside 08:31 to 21:59 (see comeOffWork), code 1108 swaps the call area for the hint
        // area.
        if (code==1108 && comeOffWork()){
            hintLL.setVisibility(View.VISIBLE);
            callLL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "requestCode=" + requestCode + "\tresultCode=" + resultCode + "\tdata=" + data);
        // A result that carries no data, as when the user backs out, changes nothing.
        if (requestCode == REQUEST_CODE && data != null) {
            //任意一个页面返回有收发地址
            AddressInfo addressInfo = (AddressInfo) data.getSerializableExtra("addressInfo");
            Log.e(TAG, "addressInfo=" + GsonUtils.getInstance().toJson(addressInfo));
            // A sender result only updates the views and sendAddress and leaves addressList
            // untouched. A receiver result must go into index 1 before addReceiveAddressView,
            // because that method reads the list.
            if (data.getBooleanExtra("isSend", false)) {
                addSendAddressView(addressInfo);
                sendAddress = addressInfo;
            } else {//收件
                // The receiver is always kept at index 1.
                addressList.set(1, addressInfo);
                receiveAddress = addressInfo;
                addReceiveAddressView();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location runs only while the screen is in front; the call button reads the latest fix
        // from this same instance.
        MyApplication.getLocationAMapInstance().startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getLocationAMapInstance().stopLocation();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.address_brief_LL://寄件人
                Log.e(TAG ,"寄件人");
                intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("isSend", true);
                intent.putExtra("REQUEST_CODE", REQUEST_CODE);
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        }
    }



    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.sendExpress_sendAdd_TV:
                intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("REQUEST_CODE", REQUEST_CODE);
                // The editor opens in edit mode only when the sender has a positive id; otherwise
                // the same screen adds a new address, with the possibly null sender passed along.
                intent.putExtra("isEdit", sendAddress != null && sendAddress.getId() > 0);
                intent.putExtra("isSend", true);
                intent.putExtra("addressInfo", sendAddress);
                break;
            case R.id.sendExpress_sendAddressList_TV://发件方
                intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("isSend", true);
                intent.putExtra("REQUEST_CODE", REQUEST_CODE);
                break;
            case R.id.address_brief_RL://收件方
            case R.id.sendExpress_接收AddressList_TV://收件方地址列表
                // In public mode the receiver is fixed, so taps on the receiver area do nothing.
                if (isPublic) {
                    return;
                } else {
                    intent = new Intent(context, AddressListActivity.class);
                    Bundle bundle = new Bundle();
                    if (addressList.size()>0) {
                        bundle.putBoolean("isEdit", true);
                    }
                    bundle.putBoolean("isSend", false);
                    bundle.putInt("REQUEST_CODE", REQUEST_CODE);
                    intent.putExtras(bundle);
                }
                break;
            case R.id.sendExpress_接收Add_TV:
                if (isPublic) {
                    return;
                } else {
                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("REQUEST_CODE", REQUEST_CODE);
                    intent.putExtra("isEdit", receiveAddress != null && receiveAddress.getId() > 0);
                    intent.putExtra("isSend", false);
                    intent.putExtra("addressInfo", receiveAddress);
                }
                break;

            case R.id.tvRight:
                callService();
                break;
            case R.id.sendExpress_extraPrice_TV:
            case R.id.sendExpress_extraPrice_IV:
                // This reads as isPublic || (old SDK && !checkProvince()). Public mode never
                // toggles. Below Jelly Bean both provinces must be set, and only there does
                // checkProvince run, with its toast and button side effects.
                if (isPublic||SDK_INT < Build.VERSION_CODES.JELLY_BEAN&&!checkProvince()){
                    return;
                }
                extraPriceTV.setVisibility(extraPriceTV.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            case R.id.send_call_BT:
                aMapLocation = MyApplication.getLocationAMapInstance().getLocationAMap();
                Log.e(TAG ,aMapLocation.getProvince()+","+aMapLocation.getCity()+","+aMapLocation.getDistrict());
                // The fix is converted with gcj02ToBd09, and the Gps result's getWgLon and
                // getWgLat are what go into the order.
                Gps gps = PositionUtil.gcj02ToBd09(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                orderShipEntity.setLng(gps.getWgLon());
                orderShipEntity.setLat(gps.getWgLat());
                // The receive list is filled only by addReceiveAddressView; while it is empty the
                // order is not sent and the user is asked to add a receiver.
                if (orderShipEntity.getReceiveList().size()>0) {
                    orderShipEntity.setSend_addr(send_addr);
                    orderShipEntity.setReceive_addr(receive_addr);
                    orderShipEntity.setWeight(weight);
                    orderPresenter.ShipOrderCreate(orderShipEntity);
                }else {
                    Toast.showLong(context,"请添加收件人地址！");
                }
                break;
            case R.id.estimateAdd_BT://估费界面，重量加
                // In public mode checkProvince returns false, so the weight cannot change there. A
                // change goes through the presenter and returns through estimatePrice.
                if (checkProvince()){
                    estimatePresenter.alterWeight(1);
                }
                break;
            case R.id.estimateReduce_BT:
                if (checkProvince()) {
                    estimatePresenter.alterWeight(-1);
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void shipOrderCreateSuccess(int orderId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderShipEntity", orderShipEntity);
        bundle.putBoolean("isSend", true);
        bundle.putInt("orderId", orderId);
        Intent intent = new Intent(context, WaitingCourierActivityNew.class);
        intent.putExtras(bundle);
        CoreApp.getInstance().openActivity(WaitingCourierActivityNew.class,bundle);
        finish();

    }

    @Override
    public void shipOrderCreateFail(String errorMsg, int errorCode) {
        // 1000 logs the user out; 1105 to 1107 and 1109 show a prompt window; any other code shows
        // a toast, but only if the message is not empty.
        switch (errorCode) {
            case 1000:
                showOutLogin();
                break;
            case 1105:
            case 1106:
            case 1107:
            case 1109:
                showWindowPrompt(errorCode, errorMsg,null);
                break;
            default:
                if (!TextUtils.isEmpty(errorMsg))
                    Toast.showShort(context, errorMsg);
                break;
        }
    }

    @Override
    public void orderUncompleted(String statusMsg, int status, OrderUncompletedBean orderUncompleted) {
        // Same code mapping as shipOrderCreateFail, except that the uncompleted order is handed to
        // the prompt window.
        switch (status) {
            case 1000:
                showOutLogin();
                break;
            case 1105:
            case 1106:
            case 1107:
            case 1109:
                showWindowPrompt(status, statusMsg,orderUncompleted);
                break;
            default:
                if (!TextUtils.isEmpty(statusMsg))
                    Toast.showShort(context, statusMsg);
                break;
        }

    }

    @Override
    public void getDefaultSendAddressSuccess(AddressInfo addressInfo) {

        // The view is filled before the list slot is written; addSendAddressView ignores an
        // address whose id is 0.
        Log.e(TAG ,"获取默认发件地");
        addSendAddressView(addressInfo);
        addressList.set(0,addressInfo);
    }

    @Override
    public void getDefaultReceiverAddressSuccess(AddressInfo addressInfo) {

        // The slot must be set first, because addReceiveAddressView reads index 1.
        addressList.set(1,addressInfo);
        receiveAddress = addressInfo;
        addReceiveAddressView();
    }

    @Override
    public void getDefaultAddressFail(String errorMsg, int errorCode) {
        switch (errorCode) {
            case 1000:
                showOutLogin();
                break;
            default:
                // Any code other than 1000 shows the error text as a long toast.
                Toast.showLong(context, errorMsg);
                break;
        }
    }

    /**
     * 默认公益地址
     * @param addressList
     */
    @Override
    public void getPublicAddressDefaultSuccess(List<AddressInfo> addressList) {
        visibleAddress(addressList);
    }
    /**
     * 默认地址
     * @param addressList
     */
    @Override
    public void getDefaultAddressSuccess(List<AddressInfo> addressList) {
        visibleAddress(addressList);
    }

    private void visibleAddress(List<AddressInfo> addressList) {
        // A null or empty list leaves the screen and the send button unchanged.
        if (addressList == null || addressList.size() <= 0) {
        } else {
            sendAddress = addressList.get(0);
            addSendAddressView(sendAddress);
            if (addressList.size() > 1) {//公益邮局只有发件人
                receiveAddress = addressList.get(1);
                // The presenter's list replaces addressList, so addReceiveAddressView walks every
                // receiver after index 0.
                this.addressList = addressList;
                addReceiveAddressView();
            }
            // With a one-entry list receiveAddress keeps its earlier value, so the button is
            // enabled only when a nonzero receiver was already set.
            setSendBTClickable(sendAddress.getId() != 0 && receiveAddress != null && receiveAddress.getId() != 0);
        }
    }

    private void addSendAddressView(AddressInfo addressInfo) {
        // An id of 0 marks a blank placeholder, such as the initial AddressInfo, and is skipped.
        if (addressInfo.getId() == 0) {
        } else {
            contactNameTV.setText(addressInfo.getName() + " " + addressInfo.getTel());
            // The address goes into the hint, not the text, of the field.
            contactAddressTV.setHint(addressInfo.getAddress_info() + "\n" + addressInfo.getAddress_detail());
            orderShipEntity.setSend_name(addressInfo.getName());
            orderShipEntity.setSend_province(addressInfo.getProvince());
            orderShipEntity.setSend_city(addressInfo.getCity());
            orderShipEntity.setSend_area(addressInfo.getArea());
            orderShipEntity.setSend_address(addressInfo.getAddress_info());
            orderShipEntity.setSend_address_detail(addressInfo.getAddress_detail());
            orderShipEntity.setSend_tel(addressInfo.getTel());

            from_province_id = addressInfo.getProvince();
            send_addr = addressInfo.getId();
            // The estimate is requested only once the receiver province is known, so whichever
            // side arrives second triggers it.
            if (to_province_id != 0)
                if (checkProvince()) {
                    estimatePresenter.alterProvince(from_province_id, to_province_id);
                }
        }
    }

    private void addReceiveAddressView() {
        // The old receivers are cleared first. If index 1 is a placeholder with id 0, the list
        // stays empty and the call button refuses to send.
        orderShipEntity.getReceiveList().clear();
        List<ReceiveBean> receiveList = new ArrayList<>();

        // Only the entry at index 1 is tested for id 0. The loop then walks the receivers, which
        // start at index 1 (index 0 is the sender).
        if (addressList.get(1).getId() == 0) {
        } else {
            for (AddressInfo addressInfo : addressList.subList(1, addressList.size())) {
                ReceiveBean receiveBean = new ReceiveBean();

                receiverNameTV.setText(addressInfo.getName() + " " + addressInfo.getTel());
                receiverAddressTV.setHint(addressInfo.getAddress_info() + "\n" + addressInfo.getAddress_detail());

                // With several receivers each one overwrites the views, to_province_id and
                // receive_addr, so the last one in the list wins.
                to_province_id = addressInfo.getProvince();
                receive_addr = addressInfo.getId();

                receiveBean.setReceive_name(addressInfo.getName());
                receiveBean.setReceive_tel(addressInfo.getTel());
                receiveBean.setProvince(addressInfo.getProvince());
                receiveBean.setReceive_address(addressInfo.getAddress_info());
                receiveBean.setReceive_address_detail(addressInfo.getAddress_detail());

                receiveList.add(receiveBean);

            }
            orderShipEntity.setReceiveList(receiveList);
            // The estimate needs the sender province too; if it is still 0, checkProvince shows an
            // error and greys the button.
            if (checkProvince()) {
                estimatePresenter.alterProvince(from_province_id, to_province_id);
            }
        }

    }

    /**
     * 获取红包券
     */
    private void getCoupon() {
        CouponPresenterImpl couponPresenter = new CouponPresenterImpl();
        // Only logged-in users see coupon text: the first coupon's amount when any exist,
        // otherwise the coupon line is hidden.
        if (isLogin()) {
            List<CouponEntity> couponEntities = couponPresenter.getCoupons();
            if (couponEntities != null && couponEntities.size() > 0) {
                couponTV.setText("您当前有一个" + couponEntities.get(0).getAmount() + "元红包可用");
            } else {
                couponTV.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void getSendProvinceId(String sendCity) {

    }

    @Override
    public void getReceiverProvinceId(String receiverCity) {

    }

    @Override
    public void estimatePrice(EstimateEntity estimateEntity, int weight) {
        // The entity's own price is overwritten below; the shown price is rebuilt from the base
        // and extra rates.
        price = estimateEntity.getPrice();
        this.weight = weight;
        int basePrice = estimateEntity.getTo_price();
        int unitPrice = estimateEntity.getTo_extra_price();
        // First unit at the base rate, each further unit at the extra rate. For example, base 12,
        // extra 2 and weight 3 give 12 + 2 × 2 = 16, shown as "16.0" because price is a float.
        price = basePrice + (weight - 1) * unitPrice;
        estimateWeightTV.setText(String.valueOf(weight));
        estimatePriceTV.setText(String.valueOf(price));
        extraPriceTV.setText("首重"+basePrice+"元，续重"+unitPrice+"元");
    }

    private void setSendBTClickable(boolean isClickable){
        // Both clickable and enabled are set, and the background changes to match.
        callBT.setClickable(isClickable);
        callBT.setEnabled(isClickable);
        if (isClickable)
            callBT.setBackgroundResource(R.drawable.button_bg_colours);
        else
            callBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
    }

    /**
     * Uses the device's local clock through Calendar.getInstance().
     */
    private boolean comeOffWork() {
        Calendar calendar = Calendar.getInstance();//获取当前时间
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//时
        int minute = calendar.get(Calendar.MINUTE);//分
        // True from 22:00 to 08:30. For example, 03:45 and 08:15 give true and 08:45 gives false.
        return hour > 21 || hour < 8 || (hour == 8 && minute < 31);
    }
}

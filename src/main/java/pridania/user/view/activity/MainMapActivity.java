/*
 * Map home screen: it shows the user's location, the district name and the number of nearby
 * couriers, and routes buttons to other screens. MyAMAap reports district changes to the title and
 * each location to getCouriers, which posts the coordinates and writes the count into a hint. On
 * every resume, checkOrder asks for the user's order state. The returned status is kept in code
 * and passed to every screen this activity opens, and some statuses post a message to handler,
 * which shows an order popup.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.MyAMAap;
import pridania.user.model.OrderModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderInfo;
import pridania.user.presenter.UpdateVersionPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 */

@ContentView(R.layout.activity_main_map)
public class MainMapActivity extends BaseActivity {
    /**
     * Time of the last exit toast; it starts at 0, so the first back press always shows the toast,
     * and a second press within waitTime milliseconds goes home.
     */
    private long touchTime;
    private final long waitTime = 2000;
    private MapView mapView;
    private MyAMAap myAMAap;

    @ViewInject(R.id.map_contentTitle_TV)
    private TextView contentTitleTV;
    @ViewInject(R.id.map_courier_TV)
    private TextView courierTV;

    private UpdateVersionPresenterImpl updateVersionPresenter;
    /**
     * Order parsed from the last order-check failure response; it keeps its old value when the
     * status is 1108.
     */
    private OrderInfo orderUncompleted;
    /**
     * Status from the last order check, 0 until one returns; myOnClick forwards it as the code
     * extra.
     */
    private int code;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "地图界面";
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view gets the saved state here; initVariable builds MyAMAap around this same
        // view.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        myAMAap = new MyAMAap(MainMapActivity.this, mapView);
        myAMAap.setUpMap();
        // District names go to the title, and each reported location triggers a new courier
        // request.
        myAMAap.setDistrictLocationListener(new MyAMAap.DistrictLocationListener() {
            @Override
            public void districtChange(String district) {
                contentTitleTV.setText(district);
            }

            @Override
            public void locationLatLng(double lat, double lng) {
                getCouriers(lat, lng);
            }
        });
        updateVersionPresenter = new UpdateVersionPresenterImpl(this);
        getAddressArea();
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setSystemBarTint(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map view can store its own state in the bundle that later reaches
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myAMAap.onResume();
        // The order state and the version update are both checked on every resume, not only at
        // launch.
        checkOrder();
        updateVersionPresenter.updatePridania();
    }

    @Override
    protected void onPause() {
        super.onPause();
        myAMAap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        myAMAap.deactivate();
        // The location instance shared through MyApplication is only stopped: other screens start it again.
        MyApplication.getLocationAMapInstance().stopLocation();
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // For example, presses 1500 ms apart go home, while presses 2500 ms apart only show the
        // toast again.
        if ((currentTime - touchTime) > waitTime) {
            Toast.showShort(context, "再点一次退出界面\"");
            touchTime = currentTime;
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);//隐式
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标志
            i.addCategory(Intent.CATEGORY_HOME);//设置回到桌面
            startActivity(i);
        }
    }

    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
        // Stays null when checkLogin fails for a login-only button, and for the location button,
        // so no screen is started in those cases.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.map_personalCenter_IV:
                if (checkLogin()) {
                    intent = new Intent(context, PersonalCenterActivity.class);
                }
                break;
            case R.id.map_message_IV:
                if (checkLogin()) {
                    intent = new Intent(context, MessageCenterActivity.class);
                }
                break;
            case R.id.map_location_IV:
                myAMAap.animateCamear();
                break;
            case R.id.send_express_BT:
                if (checkLogin()) {
                    intent = new Intent(this, SendExpressActivity.class);
                }
                break;
            case R.id.map_queryLogistics_BT:
                intent = new Intent(context, QueryLogisticsActivity.class);
                break;

            case R.id.map_getPrice_BT:
                intent = new Intent(context, EstimateActivity.class);
                break;

            case R.id.map_orderList_BT:
                //前往订单界面
                if (checkLogin()) {
                    intent = new Intent(context, OrderActivity.class);
                }
                break;
            case R.id.map_public_BT:
                if (checkLogin()) {
                    // Opens the same screen as send_express_BT, with isPublic set to true.
                    intent = new Intent(this, SendExpressActivity.class).putExtra("isPublic", true);
                }
                break;

        }
        if (intent != null) {
            // Every launched screen receives the latest order-check status as code.
            startActivity(intent.putExtra("code", code));
        }
    }


    /**
     * 周围快递员
     */
    private void getCouriers(double lat, double lng) {
        // Sends the user id and token from AppSetting, empty when absent, with the coordinates as
        // strings.
        RequestParams params = new RequestParams(ApiUrl.GET_COURIERS);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        params.addBodyParameter("lat", String.valueOf(lat));
        params.addBodyParameter("lng", String.valueOf(lng));
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                int courierCount;
                try {
                    // If courier_num is missing or not an integer, the hint falls back to a count
                    // of 4.
                    courierCount = httpResponseBean.getJsonObject().getInt("courier_num");
                } catch (JSONException e) {
                    Log.e(TAG, "解析快递员数量错误", e);
                    courierCount = 4;
                }
                // Set as a hint, so it shows only while courierTV has no text.
                courierTV.setHint(getString(R.string.courier_nearby, courierCount));
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean responseBean) {

            }
        });
    }

    /**
     * 查询订单状态
     */
    private void checkOrder() {
        // Success only logs; the order states this screen reacts to all arrive through requestFail
        // with their status code.
        new OrderModel().checkOrder(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                Log.e(TAG, "" + httpResponseBean.getDataString());
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                // Status 1108 leaves orderUncompleted as it was; every other status replaces it
                // with the parsed data.
                if (status != 1108) {
                    orderUncompleted = GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), OrderInfo.class);
                }
                code = status;
                // Codes 0, 1, 998, 1000, 1001 and 1108 do nothing; 1105, 1106, 1107 and 1109 show
                // the popup; any other code shows the server message if it is not empty. For
                // example, status 1106 posts what 0 carrying 1106, the message and the order.
                switch (status) {
                    case 0:
                    case 1:
                    case 998:
                    case 1000:
                    case 1001:
                    case 1108:
                        break;
                    //这些状态需弹出订单提示
                    case 1105:
                    case 1106:
                    case 1107:
                    case 1109:
                        // The popup is shown through handler, not directly from this callback.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                        bundle.putString("message", message);
                        bundle.putSerializable("orderInfo", orderUncompleted);
                        msg.setData(bundle);
                        msg.what = 0;
                        handler.sendMessage(msg);
                        break;
                    default:
                        if (!TextUtils.isEmpty(message)) {
                            Toast.showShort(context, message);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Bound to the thread that created the activity; it unpacks the bundle from checkOrder and
     * passes status, message and order to showOrderPopupWindow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    OrderInfo orderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
                    String message = bundle.getString("message");
                    int status = bundle.getInt("status");
                    showOrderPopupWindow(status, message, orderInfo);
                    break;
            }
        }
    };
}

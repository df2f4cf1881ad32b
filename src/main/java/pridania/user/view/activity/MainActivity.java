/*
 * Hosts three tab fragments (send, orders, my) in one container, and checks for an unfinished
 * order each time the screen resumes. switchContent is the one place that changes the visible
 * fragment and records tabId. Clicks, the back key, initFragment and switchOrderConent all go
 * through it, while the radio buttons are set separately by the callers that need them. The order
 * check parses the response into orderUncompleted and posts a message to handler, which calls
 * showOrderPopupWindow on the thread that created the activity. goWaitingCourier later reads that
 * same field.
 */
package pridania.user.view.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import pridania.user.R;
import pridania.user.model.OrderModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderUncompletedBean;
import pridania.user.model.bean.enums.OrderStatus;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.fragment.MyFragment;
import pridania.user.view.fragment.OrderAllFragment;
import pridania.user.view.fragment.SendExpressFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * on tab 0 always shows the toast.
     */
    private long touchTime;
    /**
     * Window in milliseconds for the second back press: a press at t followed by one at t+1500
     * sends the user home, while one at t+2500 only shows the toast again.
     */
    private final long waitTime = 2000;
    /**
     * Currently shown tab, written only by switchContent; onBackPressed uses it to choose between
     * the exit prompt and returning to tab 0.
     */
    private int tabId = 0;

    private FragmentManager fragmentManager;
    /**
     * Indexed by tab id: 0 send, 1 orders, 2 my. switchContent indexes this array directly, so a
     * tab id must be 0 to 2.
     */
    private Fragment[] fragments;

    /**
     * Last unfinished order from the resume check; handler and goWaitingCourier read it, and it
     * stays null until a check succeeds.
     */
    private OrderUncompletedBean orderUncompleted;
    @ViewInject(R.id.send_main_RB)
    private RadioButton sendMainRB;
    @ViewInject(R.id.order_main_RB)
    private RadioButton orderMainRB;
    @ViewInject(R.id.my_main_RB)
    private RadioButton myMainRB;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariable() {
        context = this;
        TAG = "主界面";
        // Builds the three fragments and shows tab 0, since tabId starts at 0.
        initFragment();
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the popup can appear again each time the user comes back to
        // this screen.
        new OrderModel().checkOrder(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                Log.e(TAG, "" + httpResponseBean.getDataString());
                orderUncompleted = GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), OrderUncompletedBean.class);
                String orderStatus = orderUncompleted.getStatus();
                // Statuses other than waitpayment, pend or ship post no message, so no popup
                // appears for them.
                if (orderStatus.equals(OrderStatus.waitpayment.toString())) {
                    //待支付
                    handler.sendEmptyMessage(1);
                } else if (orderStatus.equals(OrderStatus.pend.toString()) || orderStatus.equals(OrderStatus.ship.toString())) {
                    //待通知或待取件
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void myOnClick(View view) {
        // Each radio button maps to a fixed index in the fragments array; any other view id is
        // ignored.
        switch (view.getId()) {
            case R.id.order_main_RB:
                switchContent(1);
                break;
            case R.id.send_main_RB:
                switchContent(0);
                break;
            case R.id.my_main_RB:
                switchContent(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (tabId == 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) > waitTime) {
                Toast.showLong(context, "再点一次退出界面\"");
                touchTime = currentTime;
            } else {
                // Brings the home screen forward instead of finishing the activity, so it stays in
                // the background.
                Intent i = new Intent(Intent.ACTION_MAIN);//隐式
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标志
                i.addCategory(Intent.CATEGORY_HOME);//设置回到桌面
                startActivity(i);
            }
        } else {
            // switchContent does not touch the radio buttons, so they are reset here by hand to
            // match tab 0.
            super.onBackPressed();
            sendMainRB.setChecked(true);
            orderMainRB.setChecked(false);
            myMainRB.setChecked(false);
            switchContent(0);
        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        fragmentManager = getFragmentManager();
        fragments = new Fragment[3];
        fragments[0] = new SendExpressFragment();
        fragments[1] = new OrderAllFragment();
        fragments[2] = new MyFragment();
        switchContent(tabId);
    }

    /**
     * 切换Fragment
     *
     * @param tabId 界面ID
     */
    private void switchContent(int tabId) {
        this.tabId = tabId;
        // Every switch hides all three fragments and shows the target. A fragment is added to
        // main_frame only the first time it is chosen: choosing tab 1 the first time adds
        // OrderAllFragment, and choosing it again only shows it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragments[tabId].isAdded()) {
            transaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).
                    add(R.id.main_frame, fragments[tabId]).show(fragments[tabId]);
        } else {
            transaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).show(fragments[tabId]);
        }
        // Each switch, including the first one from initFragment, is pushed onto the back stack,
        // so super.onBackPressed in onBackPressed pops the last transaction before tab 0 is shown
        // again.
        transaction.addToBackStack(null).commit();
    }

    /**
     * 切换到订单列表界面
     */
    public void switchOrderConent() {
        // Jumps to the orders tab from outside this class; unlike a direct switchContent call, it
        // also checks the orders radio button so the bar matches.
        sendMainRB.setChecked(false);
        orderMainRB.setChecked(true);
        myMainRB.setChecked(false);
        switchContent(1);
    }

    /**
     * Builds a confirm dialog whose title, message and icon depend on pay; confirming opens the
     * given activity through goWaitingCourier, and cancelling only dismisses.
     */
    private void dialog(boolean pay, final Class<?> activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title;
        String message;
        if (pay) {
            title = "你还有未支付订单";
            message = "立即支付";
            builder.setIcon(R.drawable.icon_popup_nopay);

        } else {
            title = "你还有未完成订单";
            message = "查看订单";
            builder.setIcon(R.drawable.icon_popup_hang_intheair);
        }
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goWaitingCourier(activity);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Passes the order to the target activity under orderUncompleted, with isSend false and the
     * order id; it needs orderUncompleted to have been set by a successful resume check.
     */
    private void goWaitingCourier(Class<?> activity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderUncompleted", orderUncompleted);
        bundle.putBoolean("isSend", false);
        bundle.putInt("orderId", orderUncompleted.getOrder_id());
        CoreApp.getInstance().openActivity(activity, bundle);
    }

    /**
     * Created on the thread that builds the activity, so order-check messages are handled there:
     * what 1 shows the popup for an unpaid order, and what 2 shows it for a pend or ship order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showOrderPopupWindow(orderUncompleted, true);
                    break;
                case 2:
                    //待通知||待收件
                    showOrderPopupWindow(orderUncompleted, false);
                    break;
            }
        }
    };
}

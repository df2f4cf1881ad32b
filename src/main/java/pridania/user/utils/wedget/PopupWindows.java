/*
 * Builds ready-made prompts by wrapping a caller-inflated view in a full-screen PopupWindow. One
 * prompt asks the user to log in. The other reacts to an order status code by choosing title and
 * button labels, and which activity a button opens. showPopwindowCenter is the shared toggle: it
 * sets up background, touch and focus and shows the window centered when it is hidden, and
 * dismisses it otherwise. Opening an order screen goes through openWithOrder, which packs the
 * order into a Bundle and starts the activity via CoreApp.
 */
package pridania.user.utils.wedget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.model.bean.OrderInfo;
import pridania.user.utils.CoreApp;
import pridania.user.view.activity.LoginRegisterActivity;
import pridania.user.view.activity.OrderActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.view.activity.WaitingCourierActivityNew;

public class PopupWindows {

    /**
     * 初始未登录popupWindow
     */
    public PopupWindow initIsLoginPopupWindow(View v) {
        // The given view becomes the content as is, so it must already contain common_IV,
        // commonMgs_TV and the two common buttons. No background is set until showPopwindowCenter
        // runs.
        final PopupWindow isLoginPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView commonIV = (ImageView) v.findViewById(R.id.common_IV);
        TextView commonMgsTV = (TextView) v.findViewById(R.id.commonMgs_TV);
        Button okBT = (Button) v.findViewById(R.id.commonFinish_BT);
        Button noBT = (Button) v.findViewById(R.id.commonCancel_BT);

        commonIV.setImageResource(R.drawable.icon_popup_login);
        commonMgsTV.setText("需要重新登录！");
        okBT.setText("马上登录");
        noBT.setText("稍后登录");

        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is started first, then the toggle closes this window, because the button
                // belongs to a prompt that is showing.
                CoreApp.getInstance().openActivity(LoginRegisterActivity.class);
                showPopwindowCenter(view,isLoginPopupWindow);
            }
        });
        noBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowCenter(view,isLoginPopupWindow);
            }
        });
        return isLoginPopupWindow;
    }
    /**
     * 初始订单提示popupWindow
     */
    public PopupWindow initOrderHintPopupWindow(View v, final OrderInfo orderUncompleted, final int errorCode, String statusMsg) {

        // Expects the popup_common ids; the close icon, title, message and both buttons must all
        // be present.
        final PopupWindow orderHintPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView cancelIV = (ImageView) v.findViewById(R.id.common_cancel_IV);
        TextView commonTitleTV = (TextView) v.findViewById(R.id.common_title_TV);
        TextView commonMgsTV = (TextView) v.findViewById(R.id.common_mgs_TV);
        Button okBT = (Button) v.findViewById(R.id.commonFinish_BT);
        Button noBT = (Button) v.findViewById(R.id.commonCancel_BT);

        // Codes other than the four below leave all three strings null. The title and button text
        // then become empty, and the ok button does nothing.
        String title = null, cancel = null, finish = null;
        noBT.setVisibility(View.VISIBLE);// v is reused: a button hidden for an earlier prompt shows again
        // Example: 1107 sets the title and a single pay button and hides cancel. Its ok tap then
        // opens UncompletedPayActivity. 1105 and 1106 share a title but differ in the cancel label
        // and in where ok leads.
        switch (errorCode) {
            case 1105:
                title = "您有未完成订单";
                cancel = "知道了";
                finish = "去看看";
                break;
            case 1106:
                title = "您有未完成订单";
                cancel = "再下一单";
                finish = "去看看";
                break;
            case 1107:
                title = "您有未支付订单";
                finish = "去支付";
                noBT.setVisibility(View.GONE);
                break;
            case 1109:
                title = "温馨提示";
                finish = "知道了";
                noBT.setVisibility(View.GONE);
                break;
        }

        commonTitleTV.setText(title);
        commonMgsTV.setText(statusMsg);
        okBT.setText(finish);
        noBT.setText(cancel);

        cancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowCenter(view,orderHintPopupWindow);
            }
        });
        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the prompt before opening the next screen. The order is passed on whether
                // or not the new activity reads it.
                showPopwindowCenter(view,orderHintPopupWindow);
                switch (errorCode) {
                    case 1105:
                        openWithOrder(OrderActivity.class,orderUncompleted);
                        break;
                    case 1106:
                        openWithOrder(WaitingCourierActivityNew.class,orderUncompleted);
                        break;
                    case 1107:
                        openWithOrder(UncompletedPayActivity.class,orderUncompleted);
                        break;
                    case 1109:
                        openWithOrder(SendExpressActivity.class,orderUncompleted);
                        break;
                }
            }
        });
        noBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowCenter(view,orderHintPopupWindow);
                // Only 1106 gives cancel a destination, a new send screen. For 1105 cancel just
                // closes, and for 1107 and 1109 it is hidden.
                switch (errorCode) {
                    case 1106:
                        openWithOrder(SendExpressActivity.class,orderUncompleted);
                        break;
                }
            }
        });
        return orderHintPopupWindow;
    }




    public void showPopwindowCenter(View parent,PopupWindow popupWindow) {
        // The touch and focus setup is applied again on every show. The same call dismisses a
        // showing window, which is how every button here closes its prompt.
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow.setBackgroundDrawable(new ColorDrawable());// 要为popWindow设置一个背景才有效
            popupWindow.setOutsideTouchable(true); // 设置外部可点击
            popupWindow.setFocusable(true);//设置popupWindow可获取焦点
            popupWindow.setTouchable(true); // 设置PopupWindow可触摸
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);// 居中显示
        }else{
            popupWindow.dismiss();
        }
    }

    private void openWithOrder(Class<?> activityClass, OrderInfo orderUncompleted){
        Bundle bundle = new Bundle();
        // The receiving screens look up the keys orderUncompleted, isSend (always false here) and
        // orderId. orderId comes from the order, so orderUncompleted must not be null.
        bundle.putSerializable("orderUncompleted",orderUncompleted);
        bundle.putBoolean("isSend",false);
        bundle.putInt("orderId", orderUncompleted.getOrder_id());
        CoreApp.getInstance().openActivity(activityClass,bundle);
    }
}

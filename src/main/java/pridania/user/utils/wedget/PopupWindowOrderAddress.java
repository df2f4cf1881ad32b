/*
 * Drop-down panel shown under an anchor view, filled once from an OrderInfo with the sender's and
 * receiver's names, phones, cities and addresses. An arrow inside the panel and showPopwindow
 * toggle it. While it is open, the host activity's window is dimmed to 0.6 alpha. The dismiss
 * listener puts the window back to full opacity, whichever way the panel closes.
 */
package pridania.user.utils.wedget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.model.bean.OrderInfo;

public class PopupWindowOrderAddress extends PopupWindow implements android.view.View.OnClickListener {
	private Activity context;
	private WindowManager.LayoutParams layoutParams;
	private View anchorView;

	public PopupWindowOrderAddress(Activity context, View view, OrderInfo orderInfo) {
		super(context);
		this.context = context;
		anchorView = view;
		// The activity window's own attribute object is kept and changed, so the dimming applies
		// only once it is handed back through setAttributes.
		layoutParams = context.getWindow().getAttributes();
		// 加载视图
		View layoutview = LayoutInflater.from(context).inflate(
				R.layout.popup_order_address, null);
		// 载入layout
		this.setContentView(layoutview);
		// 弹窗动画
		this.setAnimationStyle(R.style.popuPupwardAnimation);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		this.setBackgroundDrawable(new ColorDrawable());
		// 设置外部可点击
		this.setOutsideTouchable(true);
		// Focusable makes back presses and outside touches close the panel, which then runs the
		// dismiss listener.
		this.setFocusable(true);
		this.setTouchable(true); // 设置PopupWindow可触摸
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 获取
		TextView sendInfoTV = (TextView) layoutview.findViewById(R.id.popup_sendName_TV);
		TextView sendAddressTV = (TextView) layoutview.findViewById(R.id.popup_sendAdd_TV);
		TextView receiveAddressTV = (TextView) layoutview.findViewById(R.id.popup_接收Add_TV);
		TextView receiveInfoTV = (TextView) layoutview.findViewById(R.id.popup_接收Name_TV);

		sendInfoTV.setText(orderInfo.getSender_name() + " " + orderInfo.getSender_tel());
		// City and street address are set as hint text on two lines, not as text.
		sendAddressTV.setHint(orderInfo.getSender_city() + "\n" + orderInfo.getSender_address());
		receiveInfoTV.setText(orderInfo.getReceiver_name() + " " + orderInfo.getReceiver_tel());
		receiveAddressTV.setHint(orderInfo.getReceiver_city() + "\n" + orderInfo.getReceiver_address());

		// The arrow calls the same toggle, so tapping it while open closes the panel.
		layoutview.findViewById(R.id.popup_upward_IV).setOnClickListener(this);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 设置成1表示完全不透明
				layoutParams.alpha = 1f;
				// every time some event happen, you must set the window's
				// attribute again
				context.getWindow().setAttributes(
						layoutParams);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.popup_upward_IV:
				showPopwindow();
				break;
		}
	}

	/**
	 * 显示、关闭PopWindow
	 */
	public void showPopwindow() {
		// Open means close and restore alpha 1; closed means drop down below anchorView and dim to
		// 0.6. The attributes are written back in both cases.
		if (this.isShowing()) {
			this.dismiss();
			// 设置成1表示完全不透明
			layoutParams.alpha = 1f;
		} else {
			this.showAsDropDown(anchorView);
			// 设置成0.6表示半透明，0表示完全透明、1表示不透明
			layoutParams.alpha = 0.6f;
		}
		// every time some event happen, you must set the window's attribute
		// again
		context.getWindow().setAttributes(layoutParams);
	}
}

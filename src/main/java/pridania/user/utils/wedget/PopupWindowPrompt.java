/*
 * Full-screen, centered prompt with a title, a message and up to two buttons, built from the
 * popup_common layout. init must run first because it inflates the views and sets the fields that
 * every setter writes to. A label of null hides its button. Tapping either button reports true for
 * finish or false for cancel to the registered OnClickListener. Every tap, including the close
 * icon, then toggles the window, which closes it since it is showing. The host window is dimmed
 * while the prompt is open and restored on dismiss.
 */
package pridania.user.utils.wedget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import pridania.user.R;

public class PopupWindowPrompt extends PopupWindow implements android.view.View.OnClickListener {
	private Activity context;
	private WindowManager.LayoutParams layoutParams;
	private TextView titleTV, mgsTV;
	private Button finishBT, cancelBT;
	private View contentView;

	/**
	 * Each label goes through setFinishBT or setCancelBT, so passing null hides that button.
	 */
	public PopupWindowPrompt(Activity context, String finishStr, String cancelStr) {
		super(context);
		this.context = context;
		init();
		setFinishBT(finishStr);
		setCancelBT(cancelStr);
	}
	/**
	 * Both buttons keep whatever visibility and text the layout gives them until a setter is
	 * called.
	 */
	public PopupWindowPrompt(Activity context) {
		super(context);
		this.context = context;
		init();

	}

	private void init() {
		layoutParams = context.getWindow().getAttributes();
		// 加载视图
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_common, null);
		// 载入layout
		this.setContentView(view);
		// 设置宽度 高度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 弹窗动画
		this.setAnimationStyle(R.style.popuPupwardAnimation);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		this.setBackgroundDrawable(new ColorDrawable());

		// 设置外部可点击
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setTouchable(true); // 设置PopupWindow可触摸
		// 获取
		titleTV = (TextView) view.findViewById(R.id.common_title_TV);
		mgsTV = (TextView) view.findViewById(R.id.common_mgs_TV);
		finishBT = (Button) view.findViewById(R.id.commonFinish_BT);
		cancelBT = (Button) view.findViewById(R.id.commonCancel_BT);
		view.findViewById(R.id.common_cancel_IV).setOnClickListener(this);// ImageView
		finishBT.setOnClickListener(this);
		cancelBT.setOnClickListener(this);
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

	/**
	 * Called without a null check, so it must be set before the finish or cancel button can be
	 * tapped. The close icon never calls it.
	 */
	private OnClickListener clickListener;

	public interface OnClickListener {
		void onClick(boolean isFinish);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commonFinish_BT:
				clickListener.onClick(true);
				break;
			case R.id.commonCancel_BT:
				clickListener.onClick(false);
				break;
		}
		// Runs after the callback for every tap, so the prompt closes after the listener has seen
		// the choice.
		showPopwindow(v);
	}

	public void setClickListener(OnClickListener finishListener) {
		clickListener = finishListener;
		// Passes null labels, so both buttons end up hidden after this call. The assignment above
		// is repeated by the overload.
		setClickListener(finishListener, null, null);
	}

	public void setClickListener(OnClickListener finishListener, String finishStr, String cancelStr) {
		clickListener = finishListener;
		setFinishBT(finishStr);
		setCancelBT(cancelStr);
	}

	public void setClickListener(OnClickListener finishListener, String title, String mgs, String finishStr, String cancelStr) {
		clickListener = finishListener;
		setTitleTV(title);
		setMgsTV(mgs);
		setFinishBT(finishStr);
		setCancelBT(cancelStr);
	}

	public void setTitleTV(String title) {
		titleTV.setText(title);
	}

	public void setMgsTV(CharSequence mgs) {
		mgsTV.setText(mgs);
	}

	public void setFinishBT(String finishBTStr) {
		// Visibility comes from null only: an empty string still shows a blank button.
		finishBT.setVisibility(finishBTStr == null?View.GONE:View.VISIBLE);
		finishBT.setText(finishBTStr);
	}

	public void setCancelBT(String cancelBTStr) {
		cancelBT.setVisibility(cancelBTStr == null?View.GONE:View.VISIBLE);
		cancelBT.setText(cancelBTStr);
	}

	/**
	 * 显示、关闭PopWindow
	 */
	public void showPopwindow(View view) {
		if(contentView == null){
			contentView = view;
		}
		if (this.isShowing()) {
			this.dismiss();
			// 设置成1表示完全不透明
			layoutParams.alpha = 1f;
		} else {
			// The view only supplies the window token, and the prompt is centered on screen. The
			// first view passed in is kept in contentView.
			this.showAtLocation(view, Gravity.CENTER, 0, 0);// 居中显示
			// 设置成0.6表示半透明，0表示完全透明、1表示不透明
			layoutParams.alpha = 0.6f;
		}
		// every time some event happen, you must set the window's attribute
		// again
		context.getWindow().setAttributes(layoutParams);
	}
}

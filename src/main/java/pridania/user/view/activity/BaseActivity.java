/*
 * Shared base for the app's screens. onCreate injects views, runs the subclass's myOnCreate before
 * the framework's onCreate, then calls initVariable and initLayout, so subclasses fill in those
 * three hooks and get them in that order. The class also styles the status bar and can size a
 * title view to it, logs each lifecycle step under TAG, and records page start and end for
 * statistics in onResume and onPause. The other methods are helpers that subclasses call: login
 * checks, a forced-logout dialog, order and login popups, permission requests, dialing and
 * clipboard copy. Popups, the dialog builder and the permission helper are created on first use
 * and reused for the life of the activity.
 */
package pridania.user.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import pridania.user.R;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.OrderUncompletedBean;
import pridania.user.model.bean.region.ProvinceBean;
import pridania.user.presenter.AddressAreaPresenterIMpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Log;
import pridania.user.utils.PermissionUtils;
import pridania.user.utils.PhoneUtils;
import pridania.user.utils.StringUtils;
import pridania.user.utils.SystemBarTintUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.Network;
import pridania.user.utils.wedget.PopupWindowPrompt;
import pridania.user.utils.wedget.PopupWindows;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnClickListener with an empty onClick; back-arrow handling goes through myOnClick
 * instead.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {


    /**
     * Set to this in onCreate unless myOnCreate already assigned it; used as the context for
     * intents, inflation, toasts and the permission helper.
     */
    protected Context context;
    /**
     * True on API 19 and above; only then does setStatusBarHeight resize the given view.
     */
    protected static boolean isKITKAT = false;
    /**
     * Name used for logs and as the page name in the statistics calls; a subclass may set it in
     * myOnCreate, otherwise it becomes the simple class name.
     */
    protected String TAG;
    /**
     * Android系统版本
     */
    protected static int SDK_INT = android.os.Build.VERSION.SDK_INT;
    static {
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isKITKAT = true;
        }
    }
    protected PermissionUtils permissionUtils;
    protected PopupWindowPrompt windowPrompt;
    protected PopupWindows popupWindows;
    /**
     * One builder shared by showOutLogin and callService; each call resets the message and both
     * buttons before creating a new dialog, so neither leaks the other's text.
     */
    private AlertDialog.Builder builder;
    /**
     * Each view is inflated once and reused, so the login popup and the order popup never share a
     * view.
     */
    private View commonPopupView, orderPopupView;
    private PopupWindow isLoginPopupWindow;
    private PopupWindow orderHintPopupWindow;

    /**
     * Bound by the xUtils injection in onCreate; showWindowPrompt anchors its popup to it, so
     * screens using that prompt need a view with this id.
     */
    @ViewInject(R.id.tvRight)
    protected TextView tvRight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first so that fields marked ViewInject are bound before initVariable and
        // initLayout use them.
        x.view().inject(this);
        // Runs before super.onCreate, so subclasses can set TAG or other early state here.
        myOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        initVariable();
        // Keeps a TAG set in myOnCreate; for example, CouponActivity logs under its own label
        // instead of the class name.
        TAG = TAG == null ? getClass().getSimpleName() : TAG;
        context = context == null ? this : context;
        // Runs before initLayout, so the translucent status bar is already in place when a
        // subclass sizes its title view there.
        defaultSystemBarTint();
        initLayout();

    }

    private void defaultSystemBarTint() {
        // Defaults to non-dark status bar text; because this call dispatches virtually, a subclass
        // override of setSystemBarTint(boolean) takes effect here.
        setSystemBarTint(false);
        SystemBarTintUtils.setTranslucentStatus(this,true);
    }

    /**
     * 重写初始化系统状态栏文字颜色
     */
    protected void setSystemBarTint(boolean isDarkmode) {
        SystemBarTintUtils.setTextColor(isDarkmode,this);
    }

    /**
     * 初始化系统状态栏
     * @param view 每一个Activity居上的布局（不包含终端状态栏）
     */
    protected void setSystemBarTint(View view) {
        //StartupActivity 启动页不设置状态栏
        if (!getClass().equals(StartupActivity.class)) {
            SystemBarTintUtils.mySetActionBar(true,view);
        }
        // The main screen hides its back arrow; this relies on its layout containing backLeft_IV.
        if (getClass().equals(MainActivity.class)) {
            findViewById(R.id.backLeft_IV).setVisibility(View.GONE);
        }
        // The height adjustment applies to every screen, including StartupActivity, which skips
        // only the action-bar call above.
        setStatusBarHeight(view);
    }

    /**
     * 设置状态栏高度，支持4.4以上动态调整
     *
     * @param view
     */
    protected void setStatusBarHeight(View view) {
        if (isKITKAT) {
            // The cast requires the view's parent to be a LinearLayout; with any other parent it
            // throws ClassCastException.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system dimen is not found, and then the height is
            // left unchanged.
            if (resourceId > 0) {
                // 根据资源ID获取响应的尺寸值用
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                Log.e(TAG, "系统状态栏高度=" + statusBarHeight + "\n控件宽=" + linearParams.width + "\t高=" + linearParams.height);
                // The view's height becomes the status bar height in pixels; on a device reporting
                // 72, the view becomes 72 px tall and fills the space under the translucent bar.
                linearParams.height = statusBarHeight;
            }
        }
    }


    /**
     * 标题
     * @param title
     */
    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.content_title_TV);
        // Requires the current layout to contain content_title_TV; a null title throws here.
        tvTitle.setText(title.toString());
    }

    /**
     * 标题
     */
    @Override
    public void setTitle(int title_id) {
        // Resolves the string resource and routes it through the String overload, so both
        // overloads write the same TextView.
        setTitle(getResources().getString(title_id));
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    /**
     * 仅仅是 Activity 调用 OnStop() 之后，这才会被调用，
     * 是介于 onStop() 和 onStart() 之间
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause()
     * (onResume()方法在onStart()方法后被调用 (Activity被带到前台后其状态呗存了回机))
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause; TAG is the page name the statistics record.
        MiStatInterface.recordPageStart(this, TAG);
        Log.i(TAG, "onResume");
    }

    /**
     * 先调用当前的 onPause() 方法，然后创建和启动新的 Activity。
     * onPause() 方法会在onStop() 方法之前被调用！
     */
    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
        Log.w(TAG, "onPause");
    }

    /**
     * Activity 将变为不可见
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.w(TAG, "onStop");
    }

    /**
     * Activity 被销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "onDestroy");
    }

    /**
     * 初始化变量
     */
    protected abstract void initVariable();

    /**
     * 初始化布局
     */
    protected abstract void initLayout();

    /**
     * 在 super.onCreate() 之前调用
     *
     * @param savedInstanceState
     */
    protected abstract void myOnCreate(Bundle savedInstanceState);

    /**
     * 判断是否已经登陆
     */
    protected boolean isLogin() {
        // A user counts as logged in when a non-empty token is stored under USER_TOEKN; a missing
        // key reads as the empty default and counts as logged out.
        return !StringUtils.isEmpty(AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
    }

    /**
     * 检查是否已经登陆
     */
    protected boolean checkLogin() {
        // When not logged in, this opens the login screen and returns false; callers should stop
        // the guarded action when it returns false.
        if (!isLogin()) {
            startActivity(new Intent(context, LoginRegisterActivity.class));
            return false;
        } else {
            return true;
        }

    }


    /**
     * Only the back arrow is handled here; subclasses that override this should call super to keep
     * that behavior.
     */
    public void myOnClick(View view) {

        switch (view.getId()) {
            case R.id.backLeft_IV:
                onBackPressed();
                break;

        }
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 获取地址
     */
    public void getAddressArea() {
        // Requests the region data only when none is stored locally and the network is connected;
        // the presenter performs the request.
        if (DatabaseHelper.findAll(ProvinceBean.class) == null && Network.isNetConnected(this)) {
            AddressAreaPresenterIMpl addressAreaPresenterIMpl = new AddressAreaPresenterIMpl();
            addressAreaPresenterIMpl.getAddressArea();
        }
    }


    /**
     * 展示异地登录弹窗
     */
    public void showOutLogin() {

        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        // Both buttons finish this activity after opening the next screen, the map for the
        // negative button and login for the positive, so this screen is not left underneath.
        builder.setMessage("您的账号已从其他设备登陆")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreApp.getInstance().openActivity(MainMapActivity.class);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreApp.getInstance().openActivity(LoginRegisterActivity.class);
                        dialog.dismiss();
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * 展示登陆提示弹窗
     */
    public void showIsLoginPopwindow() {
        if (popupWindows == null) {
            popupWindows = new PopupWindows();
        }
        // The inflated view is created once and reused; the order popup has its own.
        if (commonPopupView == null) {
            commonPopupView = LayoutInflater.from(context).inflate(R.layout.pop_common, null);
        }
        if (isLoginPopupWindow == null) {
            isLoginPopupWindow = popupWindows.initIsLoginPopupWindow(commonPopupView);
        }
        // Shows the popup only when it is not already visible, so repeated calls do not show the
        // same window twice.
        if (!isLoginPopupWindow.isShowing()) {
            popupWindows.showPopwindowCenter(commonPopupView, isLoginPopupWindow);
        }
    }

    /**
     * Copies only the order id into a new OrderInfo before delegating to the overload below.
     */
    public void showOrderPopupWindow(OrderUncompletedBean orderUncompleted, boolean isPay) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_id(orderUncompleted.getOrder_id());
        // 1107 待支付，1106 待接单或待取件：与下单、首页检查返回的状态码同样提示
        showOrderPopupWindow(isPay ? 1107 : 1106, isPay ? "你还有未支付订单" : "你还有未完成订单", orderInfo);
    }


    /**
     * 展示订单提示弹窗
     *
     * @param statusCode       报错提示：订单状态码
     * @param statusMsg        报错提示：订单状态信息
     * @param orderUncompleted 订单对象
     */
    public void showOrderPopupWindow(int statusCode, String statusMsg, OrderInfo orderUncompleted) {
        if (popupWindows == null) {
            popupWindows = new PopupWindows();
        }
        if (orderPopupView == null) {
            orderPopupView = LayoutInflater.from(context).inflate(R.layout.popup_common, null);
        }
        // A window that is currently visible is kept as it is; otherwise it is rebuilt with this
        // call's order, code and message, so a hidden window never reappears with an earlier
        // order.
        if (orderHintPopupWindow == null || !orderHintPopupWindow.isShowing()) {
            orderHintPopupWindow = popupWindows.initOrderHintPopupWindow(orderPopupView, orderUncompleted, statusCode, statusMsg);
        }
        // This runs in every case, including when the window is already showing.
        popupWindows.showPopwindowCenter(orderPopupView, orderHintPopupWindow);

    }


    /**
     * 展示弹窗
     *
     * @param errorCode    订单状态码
     * @param errorMsg     订单状态信息
     * @param orderUncompl 订单对象
     */
    public void showWindowPrompt(final int errorCode, final String errorMsg, final Object orderUncompl) {
        // The click listener is attached again on every call, so it acts on this call's values.
        if (windowPrompt == null) {
            windowPrompt = new PopupWindowPrompt(this);
        }
            windowPrompt.setClickListener(new PopupWindowPrompt.OnClickListener() {
                @Override
                public void onClick(boolean result) {
                    Intent intent = null;
                    // The result is true for the finish button. Code 1105 opens OrderActivity on
                    // that button, 1108 and 1109 open SendExpressActivity on either button, and
                    // any code outside 1105–1109 only shows errorMsg as a toast.
                    switch (errorCode) {
                        case 1105:
                            if (result) {
                                //result = true
                                intent = new Intent(context, OrderActivity.class);
                            }
                            break;
                        case 1106:
                            // For 1106, orderUncompl must be an OrderUncompletedBean. Both buttons
                            // then pass its id as "orderId".
                            OrderUncompletedBean order = (OrderUncompletedBean) orderUncompl;
                            if (result) {
                                //result = true
                                intent = new Intent(context, WaitingCourierActivityNew.class);

                            } else {
                                //result = false
                                intent = new Intent(context, SendExpressActivity.class);
                            }
                            intent.putExtra("orderId", order.getOrder_id());
                            break;
                        // Here orderUncompl must be an OrderUncompletedBean, but the cast runs
                        // only when the finish button is pressed.
                        case 1107:
                            if (result) {
                                //result = true
                                OrderUncompletedBean uncompletedBean = (OrderUncompletedBean) orderUncompl;
                                intent = new Intent(context, UncompletedPayActivity.class);
                                intent.putExtra("orderId", uncompletedBean.getOrder_id());
                            }
                            break;
                        case 1108:
                        case 1109:
                            intent = new Intent(context, SendExpressActivity.class);
                            break;
                        default:
                            Toast.showLong(context, errorMsg);
                            break;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        windowPrompt.setMgsTV(errorMsg);
        // The title and button labels depend on the code; for 1107, 1108 and 1109 the cancel label
        // is set to null, leaving a single action.
        switch (errorCode) {
            case 1105:
                windowPrompt.setTitleTV("您有未完成订单");
                windowPrompt.setCancelBT("知道了");
                windowPrompt.setFinishBT("去看看");
                break;
            case 1106:
                windowPrompt.setTitleTV("您有未完成订单");
                windowPrompt.setCancelBT("再下一单");
                windowPrompt.setFinishBT("去看看");
                break;
            case 1107:
                windowPrompt.setTitleTV("您有未支付订单");
                windowPrompt.setCancelBT(null);
                windowPrompt.setFinishBT("去支付");
                break;
            case 1108:
            case 1109:
                windowPrompt.setTitleTV("温馨提示");
                windowPrompt.setCancelBT(null);
                windowPrompt.setFinishBT("知道了");
                break;
        }
        // Anchored to tvRight, so that injected view must exist in the calling screen.
        windowPrompt.showPopwindow(tvRight);
    }



    /**
     * 申请权限
     *
     * @param permissions
     * @return true-具有权限
     */
    public boolean requestPermission(String... permissions) {
        boolean hasPermission;
        // Only the first permission decides the result; an empty array throws here.
        int permission = ContextCompat.checkSelfPermission(this, permissions[0]);
        if (permission == PackageManager.PERMISSION_DENIED) {
            // When the first permission is denied, every listed permission is requested under
            // request code 18 and the method returns false at once; the user's answer arrives
            // later through the activity's permission callback.
            ActivityCompat.requestPermissions(this, permissions, 18);
            hasPermission = false;
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * 获取定位权限
     *
     * @return true-具有权限
     */
    public boolean getLocationPermissions() {
        // The helper is created on first use and shared with getPhonePermissions.
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils(context);
        }
        return permissionUtils.getLocationPermissions();
    }


    /**
     * 获取拨打电话权限
     *
     * @return true-具有权限
     */
    public boolean getPhonePermissions() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils(context);
        }
        return permissionUtils.getCallPhonePermissions();
    }

    /**
     * 展示拨打客服电话弹窗
     */
    public void callService() {
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        // Reuses the builder shared with showOutLogin, replacing its message and buttons.
        builder.setMessage("拨打电话：0000-00000000")
                .setNegativeButton("拨打", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhoneUtils phoneUtils = new PhoneUtils();
                        // The dial action runs only from the negative button; the positive button
                        // just closes the dialog.
                        phoneUtils.callService("0000-00000000", context);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 拨打电话
     *
     * @param tel
     */
    public void call(String tel) {
        // Dials the given number directly, with no confirmation dialog, unlike callService.
        PhoneUtils phoneUtils = new PhoneUtils();
        phoneUtils.callService(tel, context);
    }

    /**
     * 剪切板
     *
     * @param content
     */
    public void copy(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        // 将ClipData内容放到系统剪贴板里。
        clipboard.setPrimaryClip(clipData);
        // Shows the copied text back to the user as confirmation.
        Toast.showLong(this, "已经复制\t" + content);
        Log.i(TAG, "setPrimaryClip/getPrimaryClip/hasPrimaryClip\tClipData=" + clipboard.getPrimaryClip());
    }
}

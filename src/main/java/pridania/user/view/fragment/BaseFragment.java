/*
 * Base class for fragments whose layout and views are filled by xUtils injection. onAttach caches
 * the context. onCreateView returns the injected layout, and onViewCreated then runs initVariable,
 * sets a default TAG, and runs initLayout, in that order. Subclasses can therefore set TAG in
 * initVariable, and can use getView() in initLayout. The remaining helpers check the stored login
 * token, pass the login popup to the host BaseActivity, size the status-bar placeholder, and show
 * a dialog that leads to the login screen.
 */
package pridania.user.view.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.utils.StringUtils;
import pridania.user.utils.SystemBarTintUtils;
import pridania.user.view.activity.BaseActivity;
import pridania.user.view.activity.LoginRegisterActivity;

import org.xutils.x;

/**
 * Fragment 基类：onCreateView 做 xUtils 注入（布局来自 @ContentView），
 * onViewCreated 之后依次调用 initVariable、initLayout。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Subclasses set this in initVariable. If they leave it null, onViewCreated fills in the
     * class's simple name.
     */
    protected String TAG;
    /**
     * Null until onAttach runs. It is used for dialogs here and for image loading in subclasses.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is inflated from the subclass's @ContentView layout, and the
        // @ViewInject fields are filled from it.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVariable runs before the TAG default is applied, so a value a subclass sets there is
        // kept.
        initVariable();
        TAG = TAG == null ? getClass().getSimpleName() : TAG;
        // Runs after onCreateView has returned the view, so getView() is non-null in initLayout
        // and setTitle can be used there.
        initLayout();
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
     * Empty default. Subclasses such as GuideBootFragment call super and then handle their own
     * view ids.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 判断是否已经登陆
     */
    protected boolean isLogin() {
        // The default is an empty string, so when no token is stored the user counts as not logged
        // in.
        return !StringUtils.isEmpty(AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
    }

    /**
     * 展示登陆提示弹窗
     */
    public void showIsLoginPopwindow() {
        // The fragments live in BaseActivity screens, which own the login popup.
        ((BaseActivity) getActivity()).showIsLoginPopwindow();
    }

    /**
     * 标题
     */
    public void setTitle(String title) {
        // getView() is null before onCreateView has returned, so call this from initLayout or
        // later. The layout must contain content_title_TV.
        TextView tvTitle = (TextView) getView().findViewById(R.id.content_title_TV);
        tvTitle.setText(title);
    }

    /**
     * 初始化系统状态栏
     *
     * @param view 布局中的状态栏占位View（myTitle）
     */
    protected void setSystemBarTint(View view) {
        SystemBarTintUtils.mySetActionBar(true, view);
        // 与 BaseActivity.setStatusBarHeight 相同：API 19 以上把占位高度设为状态栏高度
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // The cast requires the placeholder to sit inside a LinearLayout; any other parent
            // throws ClassCastException.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is not found, and in that case the height
            // from the layout is kept.
            if (resourceId > 0) {
                linearParams.height = getResources().getDimensionPixelSize(resourceId);
            }
        }
    }

    /**
     * 提示对话框：确定后进入登录界面
     */
    public void showAlertDialog(String title, String msg) {
        // Uses the context cached in onAttach, so the fragment must be attached. Cancel only
        // dismisses the dialog; the positive button also opens the login screen.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(context, LoginRegisterActivity.class));
                    }
                })
                .create().show();
    }
}

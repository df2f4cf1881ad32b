/*
 * Settings screen: a RecyclerView lists four menu entries whose taps open the terms page, the
 * about page, a version update or permission handling. When the screen starts, the update
 * presenter runs updateMI. The logout button clears the stored user id, token and entity, calls
 * logup, then opens login and closes this screen. The permission entry either opens a permissions
 * screen or, on older systems, shows a dialog that can jump to this app's system settings page.
 */
package pridania.user.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.adapter.MyMenuAdapter;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.MyMenuInfo;
import pridania.user.presenter.UpdateVersionPresenterImpl;
import pridania.user.utils.VersionTool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 描 述：设置界面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    /**
     * The order of these names is the position order that the item click handler switches on.
     */
    private String[] myMenuNames = {"法律条款", "关于我们", "软件更新", "权限管理"};
    private ArrayList<MyMenuInfo> menuInfos = new ArrayList<>();
    private MyMenuAdapter myMenuAdapter;
    @ViewInject(R.id.setting_menu_RV)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    private UpdateVersionPresenterImpl updateVersionPresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "设置界面";
    }

    @Override
    protected void initVariable() {
        setMyMenuInfo();
        setMyMenuAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(myMenuAdapter);

        updateVersionPresenter=new UpdateVersionPresenterImpl(this);
        updateVersionPresenter.updateMI();
    }

    @Override
    protected void initLayout() {
        //状态栏颜色
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("设置");
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
        switch (view.getId()) {
            case R.id.setting_logup_BT:
                // The stored user id, token and entity are blanked before logup, then the login
                // screen opens and finish() removes settings from the back stack.
                AppSetting.getInstance().putString(Constant.USER_ID, "");
                AppSetting.getInstance().putString(Constant.USER_TOEKN, "");
                AppSetting.getInstance().putString(Constant.USER_ENTITY, "");
                MyApplication.getInstance().logup();
                startActivity(new Intent(context, LoginRegisterActivity.class)); //启动新窗口
                finish();
                break;
        }
    }

    private void setMyMenuInfo() {
        menuInfos.clear();
        MyMenuInfo menuInfo;
        for (int i = 0; i < myMenuNames.length; i++) {
            menuInfo = new MyMenuInfo();
            menuInfo.setName(myMenuNames[i]);
            menuInfos.add(menuInfo);
        }
    }

    private void setMyMenuAdapter() {
        myMenuAdapter = new MyMenuAdapter(this, menuInfos);
        myMenuAdapter.setAdapterClickListener(new MyMenuAdapter.AdapterClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = null;
                // Positions follow myMenuNames: 0 terms, 1 about, 2 update, 3 permissions. Cases
                // that only act inside the presenter leave intent null and return early.
                switch (position) {
                    case 0://条款
                        intent = new Intent(context, WebActivity.class);
                        break;
                    case 1://关于我们
                        intent = new Intent(context, AboutUsActivity.class);
                        break;
                    case 2://软件更新
                        updateVersionPresenter.update();
                        break;
                    case 3://权限管理
                        // Above Lollipop MR1 (API 23 and up) a dedicated permissions screen opens;
                        // on older systems a dialog points the user to the system settings.
                        if (SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            intent = new Intent(context, PermissionsActivity.class);
                        } else {
                            // A zero delay still posts the dialog to the message queue, so it
                            // shows after the current click has been handled.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    showMissingPermissionDialog("请点击“设置”-->“权限”或“权限管理”，打开所需权限。");
                                }
                            }, 0);
                        }
                        break;
                }
                if (intent == null) {
                    return;
                }
                startActivity(intent);
            }
        });
    }

    private void initDialog() {
        builder = new AlertDialog.Builder(this);
        String title = "当前版本 " + VersionTool.getVersion(context);
        String message = "如有新版本时，会自动提示";
        builder.setIcon(R.mipmap.ic_launcher) // 图标
                .setMessage(message) //内容
                .setTitle(title) //标题

                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  //关闭按钮

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();  //关闭按钮
            }
        });
        builder.create().show();
    }

    AlertDialog.Builder builder;

    /**
     * The first call builds the version dialog and shows it through initDialog.
     */
    private void showDialog() {
        if(builder == null) {
            initDialog();
        }else if(!builder.create().isShowing()) {
            builder.create().show();
        }
    }

    /**
     * 显示缺失权限提示
     */
    public void showMissingPermissionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permissions);

        // An empty or null message falls back to the default help text.
        if (TextUtils.isEmpty(message)) {
            builder.setMessage(R.string.string_help_text);
        } else {
            builder.setMessage(message);
        }

        // The quit button's listener is empty; the dialog closes on the button press.
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.create().show();
    }

    /**
     * 启动应用的设置
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        startActivity(intent);
    }
}

/*
 * Startup screen that routes the user once: if AppSetting's IS_BOOT flag is false it adds a
 * GuideBootFragment into startup_FL, otherwise it opens MainMapActivity after a 3 second delay and
 * finishes. The isRouted flag is shared by onResume, onBackPressed, the guide setup, the delayed
 * task and login. Because of this flag, the delayed task opens the main screen at most once, and
 * not at all after back was pressed. Each onResume may post another delayed task, but only the
 * first one to run while the flag is false acts.
 */
package pridania.user.view.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.utils.Log;
import pridania.user.view.fragment.GuideBootFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动界面
 */
@ContentView(R.layout.activity_startup)
public class StartupActivity extends BaseActivity {

    @ViewInject(R.id.startCompany_TV)
    private TextView startCompanyTV;

    private int versionCode;
    /**
     * False until a route is taken or back is pressed; once true, neither onResume nor a pending
     * delayed task routes again.
     */
    private boolean isRouted;

    @Override
    protected void initVariable() {
        TAG = "启动界面";
        getAddressArea();
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(true);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, which is why toMainActivity is guarded
        // by the isRouted flag.
        toMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the window background drawable when the screen goes away.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super finishes the activity, so a delayed task still queued from onResume does
        // nothing.
        isRouted = true;
    }

    private void initGuideBootFragment() {
        // Set before the fragment is added, so a later onResume does not add a second guide
        // fragment or post the delayed login.
        isRouted = true;
        GuideBootFragment bootFragment = new GuideBootFragment();
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.startup_FL, bootFragment);
        fragmentTransaction.commit();
    }

    /**
     * 如果启动完成，进入主页面
     */
    private void toMainActivity() {
        if (!isRouted) {
            if (!AppSetting.getInstance().getBoolean(Constant.IS_BOOT, false)) {
                initGuideBootFragment();
            } else {
                // The Handler is created on the thread running onResume, so the task runs there
                // after 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once back was pressed or an earlier post already opened it.
                        if (!isRouted) login();
                    }
                }, 3000);
            }
        }
    }

    public void login() {
        startActivity(new Intent(this, MainMapActivity.class));
        finish();
        // Marks routing done so any other queued delayed task returns without opening a second
        // MainMapActivity.
        isRouted = true;
        toLoginRegister();
    }

    private void toLoginRegister() {
    }

    /**
     * Reads this package's versionCode from PackageManager; if the lookup throws, the error is
     * logged with TAG.
     */
    private int getVersionCode() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本信息失败！", e);
        }
        return info.versionCode;
    }
}

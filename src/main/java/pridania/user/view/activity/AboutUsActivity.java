package pridania.user.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import pridania.user.R;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.aboutUs_Company_TV)
    private TextView aboutUsCompanyTV;

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.versionName_TV)
    private TextView versionNameTV;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariable() {
        TAG = "关于我们界面";
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));

        setTitle("关于我们");

        tvRight.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        aboutUsCompanyTV.setText(getString(R.string.copyright, "" + calendar.get(Calendar.YEAR)));

        PackageManager manager = getPackageManager();
        try {
            // Flag 0 requests only basic package info; versionName is all that is used.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionNameTV.setHint(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本信息失败！", e);
        }
    }

    @Override
    public void myOnClick(View v) {
        super.myOnClick(v);
        switch (v.getId()) {
            case R.id.isDebug_IV:
                openDebug();
                break;
        }
    }

    byte tapCount;
    long lastTapTime;

    // 连续快速点击（间隔小于300ms）开启debug模式，间隔过长则重新计数
    private void openDebug() {
        // interval is only computed for the log line below.
        long interval = System.currentTimeMillis() - lastTapTime;
        Log.i("关于我们", "temp=" + interval + "\ttest=" + tapCount);
        // Hidden debug switch: each tap within 300 ms of the previous one advances tapCount; a slower
        // tap resets it to 0. The first tap always resets because lastTapTime starts at 0. Debug
        // turns on at the 5th rapid tap (tapCount == 3), and taps from the 7th on (tapCount >= 5) show the
        // "already on" toast.
        if (System.currentTimeMillis() - lastTapTime < 300) {
            if (tapCount >= 5) {
                Toast.showLong(this, Html.fromHtml("现在debug已开始起<br>" +
                        "<font color=\"#fe4a02\">别再戳啦，贴膜都要戳坏了！</font>"));
            } else if (tapCount == 3) {
                // Toast only when switching on, so repeated sequences stay silent.
                if (!Log.isDebug()) {
                    Toast.showLong(this, "开始起debug");
                }
                Log.setIsDebug(true);
            }
            tapCount++;
            lastTapTime = System.currentTimeMillis();
        } else {
            lastTapTime = System.currentTimeMillis();
            tapCount = 0;
        }
    }
}

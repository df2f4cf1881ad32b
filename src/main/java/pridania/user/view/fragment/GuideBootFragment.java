/*
 * First-start guide page: its enter button stores IS_BOOT as true and then calls login() on the
 * host StartupActivity.
 */
package pridania.user.view.fragment;

import android.view.View;
import android.widget.Button;

import pridania.user.R;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.view.activity.StartupActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首次启动引导页：点击“进入”后记下已引导（IS_BOOT），再像 StartupActivity.login() 一样进入主界面
 */
@ContentView(R.layout.fragment_guide_boot)
public class GuideBootFragment extends BaseFragment {

    @ViewInject(R.id.guideBoot_enter_BT)
    private Button enterBT;

    @Override
    protected void initVariable() {
        TAG = "引导页Fragment";
    }

    @Override
    protected void initLayout() {
        enterBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.guideBoot_enter_BT:
                // The flag is stored before login() is called, so it is already saved when the
                // host moves on. The cast requires the host activity to be a StartupActivity.
                AppSetting.getInstance().putBoolean(Constant.IS_BOOT, true);
                ((StartupActivity) getActivity()).login();
                break;
        }
    }
}

/*
 * Shows the share-reward screen with its right-hand title button hidden. Taps on the WeChat share
 * view go to a WXSharePresenterImpl that is created in initVariable, so that step must run before
 * any click reaches myOnClick.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.presenter.WXSharePresenterImpl;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    private WXSharePresenterImpl sharePresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "分享有奖界面";
    }

    @Override
    protected void initVariable() {
        sharePresenter = new WXSharePresenterImpl(this);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("分享有奖");
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
        switch (view.getId()) {
            case R.id.share_weix_TV:
                // Builds no content here: the presenter is given only this activity and decides
                // what web page is shared.
                sharePresenter.shareWeb();
                break;
        }
    }
}

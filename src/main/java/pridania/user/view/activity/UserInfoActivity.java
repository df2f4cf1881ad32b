/*
 * Profile screen that reads the logged-in UserEntity from MyApplication and shows its avatar,
 * nickname, phone number and WeChat binding state. If there is no user, the views keep their
 * layout defaults. onRestart re-reads the user and reruns initLayout, so a phone number bound in
 * another screen appears on return. The phone and WeChat rows are wired to userOnClick through the
 * xUtils @Event annotation. A phone tap opens LoginRegisterActivity with isBindPhone set. A WeChat
 * tap starts WeChat OAuth through a LoginOAuthPresenterImpl that is created lazily, unless an
 * openid is already present.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.model.bean.UserEntity;
import pridania.user.presenter.LoginOAuthPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.CircleImageView;
import pridania.user.view.LoginOAuthView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_userinfo)
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.userInfo_avatar_IV)
    private CircleImageView avatarIV;
    @ViewInject(R.id.userName_TV)
    private TextView userNameTV;
    @ViewInject(R.id.userSex_TV)
    private TextView userSexTV;
    @ViewInject(R.id.userTel_TV)
    private TextView userTelTV;
    @ViewInject(R.id.userWeChat_TV)
    private TextView userWeChatTV;

    private UserEntity userEntity;
    private LoginOAuthPresenterImpl oAuthPresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "个人信息界面";
    }

    @Override
    protected void initVariable() {
        // Read once here and again in onRestart; the field is not refreshed at any other point.
        userEntity = MyApplication.getInstance().getUserEntity();
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("个人信息");
        tvRight.setVisibility(View.GONE);
        if (userEntity != null) {
            String avatarPath = userEntity.getImage_url();
            // The avatar request is made only for a non-empty URL; otherwise the image view keeps
            // whatever it already shows.
            if (!TextUtils.isEmpty(avatarPath)) Glide.with(context)
                    .load(avatarPath)
                    .placeholder(R.drawable.icone_head_portrait)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .fitCenter()
                    .into(avatarIV);
            userNameTV.setText(userEntity.getNickname());
            // An empty phone number shows the unbound text in place of a number.
            userTelTV.setText(StringUtils.isEmpty(userEntity.getTel()) ? "未绑定" : userEntity.getTel());
            // Only the binding state is shown, never the openid itself.
            userWeChatTV.setText(StringUtils.isEmpty(userEntity.getWx_openid()) ? "未绑定" : "已绑定");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        userEntity = MyApplication.getInstance().getUserEntity();
        // Reruns the whole layout setup, including the title and status bar tint, so the text
        // reflects the freshly read user.
        initLayout();
    }

    @Event(value = {R.id.userTel_RL, R.id.userWeChat_RL})
    private void userOnClick(View view) {
        switch (view.getId()) {
            case R.id.userTel_RL:
                Bundle bundle = new Bundle();
                // The flag travels in the bundle that CoreApp's openActivity passes to
                // LoginRegisterActivity.
                bundle.putBoolean("isBindPhone", true);
                CoreApp.getInstance().openActivity(LoginRegisterActivity.class, bundle);
                break;
            case R.id.userWeChat_RL:
                // A null user falls through to the OAuth branch, just like an unbound one.
                if (userEntity != null && !StringUtils.isEmpty(userEntity.getWx_openid()))
                    Toast.showShort(context, "已经绑定微信");
                else {
                    if (oAuthPresenter == null) {
                        // Built on the first unbound tap and kept for later taps.
                        initOAuthPresenter();
                    }
                    oAuthPresenter.oAuth2WeChat();
                }
                break;
            default:
                super.myOnClick(view);
                break;
        }
    }

    private void initOAuthPresenter() {
        oAuthPresenter = new LoginOAuthPresenterImpl(this, new LoginOAuthView() {
            @Override
            public void loginOAuth() {

            }

            @Override
            public void loginOAuthSuccess() {

            }

            @Override
            public void loginOAuthFail(String msg) {

            }
        });
    }
}

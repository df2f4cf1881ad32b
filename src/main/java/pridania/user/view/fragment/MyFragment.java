/*
 * The "我的" tab shows the user cached by MyApplication, with nickname, phone and avatar. It
 * re-reads the user on every onResume, and falls back to a "未登录" label with the default avatar
 * when no user is held.
 */
package pridania.user.view.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.model.bean.UserEntity;
import pridania.user.utils.wedget.CircleImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面“我的”页：显示本地保存的用户
 */
@ContentView(R.layout.fragment_my)
public class MyFragment extends BaseFragment {

    @ViewInject(R.id.backLeft_IV)
    private View backLeftIV;

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.my_avatar_IV)
    private CircleImageView avatarIV;

    @ViewInject(R.id.my_nickname_TV)
    private TextView nicknameTV;

    @ViewInject(R.id.my_tel_TV)
    private TextView telTV;

    @Override
    protected void initVariable() {
        TAG = "我的Fragment";
    }

    @Override
    protected void initLayout() {
        setTitle("我的");
        setSystemBarTint(getView().findViewById(R.id.myTitle));
        // This page is a tab with no back action and no right-hand title button, so both are
        // hidden.
        backLeftIV.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到前台重新读取，登录或修改资料后可以看到新数据
        showUser();
    }

    private void showUser() {
        UserEntity userEntity = MyApplication.getInstance().getUserEntity();
        // With no user, every field is reset, so details left from an earlier login are not shown
        // after a logout.
        if (userEntity == null) {
            nicknameTV.setText("未登录");
            telTV.setText("");
            avatarIV.setImageResource(R.drawable.icone_head_portrait);
            return;
        }
        nicknameTV.setText(userEntity.getNickname());
        telTV.setText(userEntity.getTel());
        // An empty or null URL shows the default image directly. Otherwise Glide shows the same
        // image as a placeholder until the avatar loads.
        if (!TextUtils.isEmpty(userEntity.getImage_url())) {
            Glide.with(context).load(userEntity.getImage_url())
                    .placeholder(R.drawable.icone_head_portrait)
                    .into(avatarIV);
        } else {
            avatarIV.setImageResource(R.drawable.icone_head_portrait);
        }
    }
}

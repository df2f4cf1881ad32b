/*
 * Shows the signed-in user's avatar, nickname and phone number above a six-entry menu whose taps
 * open the order, address, wallet, coupon, feedback and settings screens. User data comes from
 * MyApplication each time initUser runs: on layout, on restart and after a refresh. Tapping the
 * user area fetches fresh data through UserModel, writes the id, token and raw JSON to AppSetting,
 * saves the entity with DatabaseHelper, and only then calls initUser so it reads the new copy.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.adapter.MyMenuAdapter;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.UserModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.MyMenuInfo;
import pridania.user.model.bean.UserEntity;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.wedget.CircleImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心界面
 */
@ContentView(R.layout.activity_personal_center)
public class PersonalCenterActivity extends BaseActivity {

    @ViewInject(R.id.avatar_IV)
    private CircleImageView avatarIV;
    @ViewInject(R.id.tvNickname)
    private TextView nickNameTV;
    @ViewInject(R.id.tvRole)
    private TextView telTV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.personnelInfo_RL)
    private RelativeLayout userInfoRL;

    @ViewInject(R.id.personal_menu_RV)
    private RecyclerView menuRV;

    /**
     * The icon order matches R.array.myMenuNames and the position switch in setMyMenuAdapter;
     * setMyMenuInfo indexes this array by name index, so the names array can hold at most six
     * entries.
     */
    private int[] myMenuResIds = {R.drawable.icon_my_order,R.drawable.icon_my_address,
            R.drawable.icon_my_wallet,R.drawable.icon_my_coupon,R.drawable.icon_my_feedback,
            R.drawable.icon_my_setting};
    private String[] myMenuNames;
    private MyMenuAdapter myMenuAdapter;
    /**
     * Given to the adapter by reference; setMyMenuInfo clears and refills it rather than replacing
     * it.
     */
    private ArrayList<MyMenuInfo> menuInfos = new ArrayList<>();
    private UserEntity userEntity;
    private UserModel userModel;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        // context is set here because the adapter's intents and Glide in initUser use it.
        TAG = "个人中心界面"; context = this;
    }

    @Override
    protected void initVariable() {
        myMenuNames = getResources().getStringArray(R.array.myMenuNames);
        // 菜单列表设置
        setMyMenuInfo();
        setMyMenuAdapter();
        menuRV.setHasFixedSize(true);
        menuRV.setLayoutManager(new LinearLayoutManager(this));
        menuRV.setAdapter(myMenuAdapter);

        // initUser reads this again itself, so this value is only a first read.
        userEntity = MyApplication.getInstance().getUserEntity();
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("个人中心");
        tvRight.setVisibility(View.GONE);
        initUser();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the user on return, so edits made on other screens appear without recreating
        // this screen.
        initUser();
    }

    /**
     * 菜单列表设置
     */
    private void setMyMenuInfo() {
        menuInfos.clear();
        for (int i = 0; i < myMenuNames.length; i++) {
            MyMenuInfo menuInfo = new MyMenuInfo();
            menuInfo.setName(myMenuNames[i]);
            // The id field holds the drawable resource of the icon at the same index.
            menuInfo.setId(myMenuResIds[i]);
            menuInfos.add(menuInfo);
        }
    }

    /**
     * 菜单适配器设置
     */
    private void setMyMenuAdapter() {
        myMenuAdapter = new MyMenuAdapter(this,menuInfos);
        myMenuAdapter.setAdapterClickListener(new MyMenuAdapter.AdapterClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = null;
                // The position is the row index, so position 2 (the third row) opens
                // MyWalletActivity.
                switch (position) {
                    case 0:
                        intent = new Intent(context,OrderActivity.class);
                        break;
                    case 1:
                        intent = new Intent(context,AddressListActivity.class);
                        // Only the address screen gets an extra: isSend set to true.
                        intent.putExtra("isSend",true);
                        break;
                    case 2:
                        intent = new Intent(context,MyWalletActivity.class);
                        break;
                    case 3:
                        intent = new Intent(context,CouponActivity.class);
                        break;
                    case 4:
                        intent = new Intent(context,FeedbackActivity.class);
                        break;
                    case 5:
                        intent = new Intent(context,SettingActivity.class);
                        break;
                    default:
                        break;
                }
                // Positions outside 0 to 5 leave intent null, so the tap does nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.personnelInfo_RL:

                // Created on the first tap and reused for later taps.
                if (userModel == null) userModel = new UserModel();
                userModel.userInfo(new HttpRequestCallBack() {
                    @Override
                    public void requestSuccess(HttpResponseBean result) {
                        UserEntity updatedUser = GsonUtils.getInstance().
                                fromJson(result.getDataString(),UserEntity.class);
                        // Concatenating with an empty string turns the value into a String before
                        // storing; a null value is stored as the text "null".
                        AppSetting.getInstance().
                                putString(Constant.USER_ID,""+ updatedUser.getUser_id());
                        AppSetting.getInstance().
                                putString(Constant.USER_TOEKN,""+updatedUser.getToken());
                        // The raw JSON is stored as well as the parsed fields, so the whole entity
                        // can be rebuilt from AppSetting later.
                        AppSetting.getInstance().putString(Constant.USER_ENTITY,
                                result.getDataString());
                        DatabaseHelper.saveOrUpdate(updatedUser);
                        // Drop the cached copy so that initUser reads the new data.
                        MyApplication.getInstance().logup();
                        initUser();
                    }

                    // A failed request is ignored, so the views keep the data they already show.
                    @Override
                    public void requestFail(int status, String msg, HttpResponseBean result) {

                    }
                });
                break;
            default:
                // Only clicks other than the user area reach the base class handler.
                super.myOnClick(v);
                break;

        }
    }

    /**
     * 初始化用户信息
     */
    private void initUser() {
        userEntity = MyApplication.getInstance().getUserEntity();
        if (userEntity != null) {
            String avatarPath = userEntity.getImage_url();
            // With no avatar URL Glide is skipped and the image view keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(avatarPath)) {
                // The placeholder shows while loading, and DiskCacheStrategy.RESULT caches the
                // transformed image rather than the source.
                Glide.with(context).load(avatarPath)
                        .placeholder(R.drawable.icone_head_portrait)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .fitCenter()
                        .into(avatarIV);
            }
            nickNameTV.setText(userEntity.getNickname());
            telTV.setText(userEntity.getTel());
        }
        // Made visible whether or not a user entity was found.
        avatarIV.setVisibility(View.VISIBLE);
    }
}

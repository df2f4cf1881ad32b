/*
 * Home screen for sending parcels: it wires its buttons to other activities, pulses three ripple
 * images, shows the first available coupon and runs an advert carousel. Each resume restarts the
 * ripples through delayed Handler messages, reloads the coupon hint and asks HomePresenterImpl for
 * banners, whose success callback fills the carousel. onStop clears the ripple animations again.
 * The three animation sets are built once in onCreate, while views and click listeners are bound
 * in onViewCreated, so the ripple and coupon code relies on onViewCreated having run before
 * onResume. Clicks go through onClick, which first hands the view to BaseFragment.
 */
package pridania.user.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.Constant;
import pridania.user.model.bean.AdvertEntity;
import pridania.user.model.bean.CouponEntity;
import pridania.user.presenter.CouponPresenterImpl;
import pridania.user.presenter.HomePresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.PermissionUtils;
import pridania.user.utils.SystemBarTintUtils;
import pridania.user.utils.wedget.PagerGalleryView;
import pridania.user.view.CouponView;
import pridania.user.view.HomeView;
import pridania.user.view.activity.EstimateActivity;
import pridania.user.view.activity.MessageCenterActivity;
import pridania.user.view.activity.ScanBarcodeActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.WebActivity;

/**
 * 首页
 */
public class SendExpressFragment extends BaseFragment implements HomeView {


    /**
     * Carousel widget filled by getBannerAdvertSuccess; its page dots are placed in ovalLayout.
     */
    private PagerGalleryView gallery;
    private LinearLayout ovalLayout;
    private ImageView messageIV;
    /**
     * One animation set per ripple image, so each ripple keeps its own start time; all three are
     * built in onCreate by initAnimationSet before any view exists.
     */
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;
    private ImageView wave1IV;
    private ImageView wave2IV;
    private ImageView wave3IV;
    private TextView scanTV;
    private TextView sendExpressTV;
    private RelativeLayout shareRL;
    private RelativeLayout getPriceRL;
    private TextView couponTV;
    /**
     * Created in onCreate with this fragment as its HomeView, so banner results come back through
     * getBannerAdvertSuccess or getBannerAdvertFail.
     */
    private HomePresenterImpl homePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "寄快递主界面Fragment";
        mAnimationSet1 = initAnimationSet();
        mAnimationSet2 = initAnimationSet();
        mAnimationSet3 = initAnimationSet();
        homePresenter=new HomePresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_express, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SystemBarTintUtils.mySetActionBar(true, view.findViewById(R.id.myTitle));
        gallery = (PagerGalleryView) view.findViewById(R.id.banner_gallery_PGV);
        ovalLayout = (LinearLayout) view.findViewById(R.id.banner_oval_LL);
        messageIV = (ImageView) view.findViewById(R.id.mainSend_message_IV);
        wave1IV = (ImageView) view.findViewById(R.id.iv_prepare_milk_wave1);
        wave2IV = (ImageView) view.findViewById(R.id.iv_prepare_milk_wave2);
        wave3IV = (ImageView) view.findViewById(R.id.iv_prepare_milk_wave3);
        shareRL = (RelativeLayout) view.findViewById(R.id.share_RL);
        getPriceRL = (RelativeLayout) view.findViewById(R.id.getPrice_RL);
        scanTV = (TextView) view.findViewById(R.id.scan_TV);
        sendExpressTV = (TextView) view.findViewById(R.id.send_express_TV);
        couponTV = (TextView) view.findViewById(R.id.sendExpress_coupon_TV);
        // All five clickable views share this fragment as their listener, and onClick tells them
        // apart by view id, so an id added here also needs a case there.
        messageIV.setOnClickListener(this);
        scanTV.setOnClickListener(this);
        sendExpressTV.setOnClickListener(this);
        getPriceRL.setOnClickListener(this);
        shareRL.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the ripples, coupon hint and banner are refreshed each time the
        // screen comes back to the front.
        showWaveAnimation();
        getCoupon();
        loadBannerAdvert();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping each ripple here pairs with the restart in onResume; the animation sets
        // themselves are kept and reused on the next start.
        clearWaveAnimation();
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initLayout() {


    }

    /**
     * Builds one ripple pulse with a shared interpolator: it scales from 0.9 to 1.3 about the
     * view's centre while alpha fades from 1 to 0.1, both over 2100 ms and repeating forever, so
     * the wave grows and vanishes in a loop until cleared.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.3f, 0.9f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2100);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setDuration(2100);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;

    }

    /**
     * 每个波纹相隔700ms显示
     */
    private final int OFFSET = 700;

    /**
     * Message codes for mHandler; each one picks which ripple image to start.
     */
    private final int MSG_WAVE1_ANIMATION = 1;
    private final int MSG_WAVE2_ANIMATION = 2;
    private final int MSG_WAVE3_ANIMATION = 3;


    /**
     * Starts a ripple when a delayed message from showWaveAnimation arrives, on the looper of the
     * thread that built the fragment; unknown codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAVE1_ANIMATION:
                    wave1IV.startAnimation(mAnimationSet1);
                    break;

                case MSG_WAVE2_ANIMATION:
                    wave2IV.startAnimation(mAnimationSet2);
                    break;

                case MSG_WAVE3_ANIMATION:
                    wave3IV.startAnimation(mAnimationSet3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Staggers the ripples by OFFSET: they start at 0, 700 and 1400 ms, and since one cycle lasts
     * 2100 ms, three waves spaced 700 ms apart spread evenly over each cycle.
     */
    private void showWaveAnimation() {
        mHandler.sendEmptyMessageDelayed(MSG_WAVE1_ANIMATION, 0);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
    }

    /**
     * 清除涟漪动态效果
     */
    private void clearWaveAnimation() {
        wave1IV.clearAnimation();
        wave2IV.clearAnimation();
        wave3IV.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        // BaseFragment sees every click first; after that the id switch opens the matching screen,
        // and ids with no case do nothing further here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.scan_TV:
                // The scanner opens only when the camera permission check returns true; otherwise
                // this click has no further effect.
                if (new PermissionUtils(context).getPermissionsCamera()) {
                    startActivity(new Intent(context, ScanBarcodeActivity.class));
                }
                break;

            case R.id.mainSend_message_IV:
                startActivity(new Intent(context, MessageCenterActivity.class));
                break;

            case R.id.send_express_TV:
                startActivity(new Intent(context, SendExpressActivity.class));
                break;
            case R.id.getPrice_RL:
                startActivity(new Intent(context, EstimateActivity.class));
                break;
            case R.id.share_RL:
                // Opens the web screen through CoreApp with a fixed page under the url key, the
                // same key that banner items with a link use.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://m.courier.example/receivecoupon.html?keywords=app&from=singlemessage&isappinstalled=0");
                CoreApp.getInstance().openActivity(WebActivity.class, bundle);
                break;
        }
    }

    /**
     * 获取首页轮播图
     */
    private void loadBannerAdvert() {
        homePresenter.getBannerAdvert();
    }

    private void getCoupon() {
        // Does nothing when not logged in, so couponTV keeps whatever visibility it already had.
        if (isLogin()) {
            List<CouponEntity> couponEntityList;
            CouponPresenterImpl couponPresenter = new CouponPresenterImpl(new CouponView() {
                @Override
                public void getCouponSuccess(Object obj) {
                }

                @Override
                public void getCouponFail(String msg, int status) {

                }
            });
            // Only the first coupon in the list is shown; for example, an amount of 5 gives
            // 提示：您有5元红包可用. A null or empty list hides the hint.
            couponEntityList = couponPresenter.getCoupons();
            if (couponEntityList != null&&couponEntityList.size()>0) {
                couponTV.setText("提示：您有"+couponEntityList.get(0).getAmount()+"元红包可用");
                couponTV.setVisibility(View.VISIBLE);
            } else {
                couponTV.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void getBannerAdvertSuccess(final AdvertEntity advertEntity) {
        // Builds one image address per advert row by prefixing Constant.API_IP to the row's image
        // path, keeping row order so a carousel index maps straight back to its row; three rows
        // give a three-element array.
        String[] carouselImgs = new String[advertEntity.getRowList().size()];
        for (int i = 0; i < advertEntity.getRowList().size(); i++) {
            carouselImgs[i] = Constant.API_IP + advertEntity.getRowList().get(i).getImg();
        }
        gallery.start(getActivity(), carouselImgs, 3800,
                ovalLayout, R.mipmap.icon_banner_pre, R.mipmap.icon_banner_def, null,
                null);
        gallery.setMyOnItemClickListener(new PagerGalleryView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
                // curIndex indexes the same rowList the images came from, so it picks the clicked
                // advert's link, title and content.
                String url = advertEntity.getRowList().get(curIndex).getUrl();
                String title = advertEntity.getRowList().get(curIndex).getTitle();

                Bundle bundle = new Bundle();
                // A row with no link passes its content under loadData with isLoadData true in
                // place of a url; the title is passed either way.
                if (TextUtils.isEmpty(url)) {
                    String loadData = advertEntity.getRowList().get(curIndex).getContent();
                    bundle.putBoolean("isLoadData", true);
                    bundle.putString("loadData", loadData);
                } else {
                    bundle.putString("url", url);
                }
                bundle.putString("title", title);
                CoreApp.getInstance().openActivity(WebActivity.class, bundle);
            }
        });

    }

    @Override
    public void getBannerAdvertFail(int status, String msg) {

    }
}

/*
 * Shows the user's shipment orders in a paged list with pull-to-refresh and load-on-scroll, plus a
 * banner carousel above it. onCreate creates orderList, the two presenters and the adapter that
 * wraps that same list. onViewCreated attaches the adapter to the RecyclerView and requests the
 * banner, and every onStart requests order page 1. The presenter answers through
 * getAllOrderSuccess/getAllOrderFail, which change orderList in place and stop the spinner.
 * currentPage is shared by the scroll listener, the refresh listener and the success callback:
 * page 1 replaces the list and any later page is appended to it.
 */
package pridania.user.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.OrderAllAdapter;
import pridania.user.model.Constant;
import pridania.user.model.bean.AdvertEntity;
import pridania.user.model.bean.OrderBean;
import pridania.user.presenter.HomePresenterImpl;
import pridania.user.presenter.OrderAllPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.EndlessRecyclerOnScrollListener;
import pridania.user.utils.wedget.PagerGalleryView;
import pridania.user.utils.wedget.SpaceItemDecoration;
import pridania.user.view.HomeView;
import pridania.user.view.OrderAllView;
import pridania.user.view.activity.OrderDetailActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.view.activity.WaitingCourierActivityNew;
import pridania.user.view.activity.WebActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 无论状态
 */

@ContentView(R.layout.fragment_order_all)
public class OrderAllFragment extends BaseFragment implements OrderAllView, HomeView {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    private OrderAllPresenterImpl orderAllPresenter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page last requested; the value 1 tells getAllOrderSuccess to clear the list before adding,
     * and any higher value makes it append.
     */
    private int currentPage = 1;

    @ViewInject(R.id.backLeft_IV)
    private ImageView backLeftIV;

    @ViewInject(R.id.order_LL)
    private LinearLayout orderLL;

    /**
     * Injected from the same view id as orderLL, so both fields refer to one layout.
     */
    @ViewInject(R.id.order_LL)
    private LinearLayout order_LL;//新增暂无信息图标

    @ViewInject(R.id.banner_gallery_PGV)
    private PagerGalleryView gallery;//轮播控件

    @ViewInject(R.id.banner_gallery_FL)
    private FrameLayout galleryFL; //轮播控件布局

    @ViewInject(R.id.banner_oval_LL)
    private LinearLayout ovalLayout; // 包含小圆点的布局

    private HomePresenterImpl homePresenter;//广告页

    private OrderAllAdapter orderAllAdapter;//适配器
    /**
     * The adapter holds this same instance, so the list must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<OrderBean> orderList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "寄件记录界面Fragment";
        orderList = new ArrayList<>();
        orderAllPresenter = new OrderAllPresenterImpl(context, this);
        homePresenter = new HomePresenterImpl(this);
        // Must run after orderList is created, because the adapter is built around that list; it
        // runs before any view exists so onViewCreated can attach it.
        initOrderAllAdapter();

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.order_all_RV);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0));
        recyclerView.setAdapter(orderAllAdapter);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int loadPage) {
                Log.e(TAG, "loadPage=" + loadPage + "\tcurrentPage=" + currentPage);
                // A request is made only when the listener's page differs from currentPage and the
                // loaded count is a multiple of 10, which is read as a full last page. Example:
                // with 20 orders and currentPage 2, currentPage becomes 3 and page 3 is requested;
                // with 15 orders, 15 % 10 = 5 and nothing is requested.
                if (loadPage != currentPage) {
                    if (orderList.size() % 10 == 0) {
                        currentPage++;
                        orderAllPresenter.getAllOrder(currentPage);
                    }
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.order_all_SRL);
        refreshLayout.setColorSchemeResources(R.color.yellow, R.color.colorIcon, R.color.colorButton,
                R.color.colorHintOrange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the success callback clear the list instead of appending to
                // it.
                currentPage = 1;
                orderAllPresenter.getAllOrder(currentPage);
            }
        });

        setTitle("寄件记录");
        setSystemBarTint(view.findViewById(R.id.myTitle));

        tvRight.setVisibility(View.GONE);
        backLeftIV.setVisibility(View.VISIBLE);
        // The banner is fetched once per view creation, while orders are fetched again on every
        // onStart.
        homePresenter.getBannerAdvert();
    }


    @Override
    public void onStart() {
        super.onStart();
        // When not logged in, the order request below still runs; login errors 1000 and 1001 from
        // it then show the re-login dialog.
        if (!isLogin()) {
            //未登录，显示登录动画
            showIsLoginPopwindow();
        }
        // Every start shows the spinner and asks again from page 1, which replaces the list. Both
        // the success and the failure callbacks turn the spinner off.
        refreshLayout.setRefreshing(true);
        currentPage = 1;
        orderAllPresenter.getAllOrder(currentPage);
    }


    @Override
    protected void initVariable() {

    }


    @Override
    protected void initLayout() {

    }


    /**
     * Each click passes orderId and opens a screen chosen by status; a status outside the five
     * listed opens nothing. Because the switch is on a String, a null status throws
     * NullPointerException.
     */
    private void initOrderAllAdapter() {
        orderAllAdapter = new OrderAllAdapter(orderList);
        orderAllAdapter.setOnItemClickListener(new OrderAllAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, OrderBean order) {
                Bundle bundle = new Bundle();
                bundle.putInt("orderId", order.getOrder_id());
                switch (order.getStatus()) {
                    case "pend"://待揽件
                    case "ship"://待发货
                        CoreApp.getInstance().openActivity(WaitingCourierActivityNew.class, bundle);
                        break;
                    case "waitpayment"://待支付
                        CoreApp.getInstance().openActivity(UncompletedPayActivity.class, bundle);
                        break;
                    case "process"://进行中
                    case "close": //已结束
                        CoreApp.getInstance().openActivity(OrderDetailActivity.class, bundle);
                        break;
                }
            }
        });
    }


    /**
     * The parameter shadows the field, so this.orderList is the adapter's list. Example: on page
     * 2, 10 loaded orders plus 10 received give 20 rows.
     */
    @Override
    public void getAllOrderSuccess(List<OrderBean> orderList) {
        order_LL.setVisibility(View.GONE);
        if (currentPage == 1) {
            this.orderList.clear();
            // Cancels any pending long press on the list before its rows are replaced.
            recyclerView.cancelLongPress();
        }
        this.orderList.addAll(orderList);
        orderAllAdapter.notifyDataSetChanged();
        orderLL.setVisibility(View.GONE);
        // The spinner is switched off only if it is on; it may not be, for example when a load
        // comes from scrolling.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getAllOrderFail(int status, String err) {
        // Codes 1000 and 1001 show the server message in a re-login dialog; every other code shows
        // it as a long toast.
        switch (status) {
            case 1000: //未登录提示框
            case 1001: // 强制下线
                showAlertDialog(err, "是否重新登录？");
                break;
            default:
                Toast.showLong(context, err);
                break;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getBannerAdvertSuccess(final AdvertEntity advertEntity) {
        // The images are copied in row order, so a carousel index matches the row index that the
        // click listener reads.
        String[] carouselImgs = new String[advertEntity.getRowList().size()];
        for (int i = 0; i < advertEntity.getRowList().size(); i++) {
            carouselImgs[i] = advertEntity.getRowList().get(i).getImg();
        }
        gallery.start(getActivity(), carouselImgs, 3000, ovalLayout, R.mipmap.icon_banner_pre,
                R.mipmap.icon_banner_def, null, null);
        gallery.setMyOnItemClickListener(new PagerGalleryView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
                String url = advertEntity.getRowList().get(curIndex).getUrl();
                String title = advertEntity.getRowList().get(curIndex).getTitle();
                Bundle bundle = new Bundle();
                // A null or empty row URL is replaced by an activity page built from the row id;
                // for example, row id 7 gives WEB_PATH + "/activity.html?act_id=7".
                if (TextUtils.isEmpty(url)) {
                    bundle.putString("url", Constant.WEB_PATH + "/activity.html?act_id=" + advertEntity.getRowList().get(curIndex).getRowId());
                } else {
                    bundle.putString("url", url);
                }
                bundle.putString("title", title);
                CoreApp.getInstance().openActivity(WebActivity.class, bundle);
            }
        });
        // With no rows the image array is empty and the banner frame is hidden.
        galleryFL.setVisibility(carouselImgs.length > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void getBannerAdvertFail(int status, String errorMsg) {
        galleryFL.setVisibility(View.GONE);
    }
}

/*
 * Coupon list screen that loads pages of results from the presenter into a RecyclerView. With a
 * non-zero orderId extra it requests the coupon list for that order, otherwise the general coupon
 * list. Pull-to-refresh resets to page 1, scrolling to the end requests the next page, and onStart
 * loads while the list is empty. Results return through getCouponSuccess and getCouponFail, which
 * update the shared list and stop the refresh spinner. When the screen is opened with isPay,
 * tapping a coupon returns it to the caller.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.CouponAdapter;
import pridania.user.model.bean.CouponEntity;
import pridania.user.presenter.CouponPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.EndlessRecyclerOnScrollListener;
import pridania.user.utils.wedget.SpaceItemDecoration;
import pridania.user.view.CouponView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_coupon)
public class CouponActivity extends BaseActivity implements CouponView {

    /**
     * The adapter holds this same list, so changes show after notifyDataSetChanged.
     */
    private List<CouponEntity> couponEntities;
    private CouponAdapter couponAdapter;
    private CouponPresenterImpl couponPresenter;
    /**
     * The page most recently requested; while it is 1, the next success replaces the list instead
     * of appending to it.
     */
    private int currentPage = 1;
    /**
     * A value of 0, which is also the default when the extra is missing, selects the general list.
     */
    private int orderId;

    @ViewInject(R.id.coupon_list_SRL)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.coupon_list_RV)
    private RecyclerView recyclerView;

    /**
     * Bound by the same injection as the base field; initLayout hides this view.
     */
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @Override
    protected void initVariable() {
        couponPresenter = new CouponPresenterImpl(this);
        couponEntities = new ArrayList<>();
        couponAdapter = new CouponAdapter(couponEntities);
        orderId = getIntent().getIntExtra("orderId", 0);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0));
        recyclerView.setAdapter(couponAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int loadPage) {
                Log.e(TAG, "loadPage=" + loadPage + "\tcurrentPage=" + currentPage);
                //loadPage 与当前页相同不加载
                if (loadPage != currentPage && couponEntities.size() % 10 == 0) {
                    currentPage++;
                    if (orderId == 0) {
                        // The request uses currentPage, which a refresh sets back to 1.
                        couponPresenter.getCouponList(currentPage);
                    } else {
                        couponPresenter.getOrderCouponList(orderId, currentPage);
                    }
                }
            }
        });


        refreshLayout.setColorSchemeResources(R.color.yellow, R.color.colorIcon, R.color.colorButton, R.color.colorHintOrange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next success clear the list before adding results.
                currentPage = 1;
                if (orderId == 0) {
                    couponPresenter.getCouponList(currentPage);
                } else {
                    couponPresenter.getOrderCouponList(orderId, currentPage);
                }
            }
        });

        couponAdapter.setOnItemClickListener(new CouponAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, CouponEntity couponEntity) {
                //支付
                if (getIntent().getBooleanExtra("isPay",false)){
                    setResult(222, new Intent().putExtra("couponInfo",couponEntity));
                    finish();
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);
        setTitle("我的红包");
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "红包界面";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads on start only while the list is empty, so returning from another screen keeps the
        // current data; on the first start currentPage is 1.
        if (couponEntities != null && couponEntities.size() == 0) {
            refreshLayout.setRefreshing(true);
            if (orderId == 0) {
                couponPresenter.getCouponList(currentPage);
            } else {
                couponPresenter.getOrderCouponList(orderId, currentPage);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause()
     * (onResume()方法在onStart()方法后被调用 (Activity被带到前台后其状态呗存了回机))
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 先调用当前的 onPause() 方法，然后创建和启动新的 Activity。
     * onPause() 方法会在onStop() 方法之前被调用！
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Activity 将变为不可见
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Activity 被销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
    }

    @Override
    public void getCouponSuccess(Object obj) {
        // Page 1 replaces the old entries; later pages are appended.
        if (currentPage == 1) {
            couponEntities.clear();// 删除(清除)List
        }
        // The presenter must pass a List of CouponEntity; the cast is unchecked.
        couponEntities.addAll((List<CouponEntity>) obj);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    public void getCouponFail(String errorMsg, int errorCode) {
        // The spinner also stops on failure, so the user can pull to retry.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        switch (errorCode) {
            // Code 1000 opens the forced-logout dialog from BaseActivity; any other code shows the
            // message as a toast.
            case 1000:
                showOutLogin();
                break;
            default:
                Toast.showLong(context, errorMsg);
                break;
        }
    }
}

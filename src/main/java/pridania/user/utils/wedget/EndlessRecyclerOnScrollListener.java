/*
 * Scroll listener that asks for the next page when a downward scroll shows the last item of a
 * LinearLayoutManager list. A loading flag blocks repeat requests, and a data observer on the
 * RecyclerView's adapter clears it. The observer is attached on the first scroll and moved
 * whenever the adapter is swapped.
 */
package pridania.user.utils.wedget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多：向下滑到最后一项时页码加一并回调 onLoadMore。
 * 回调之后进入加载中状态，直到列表数据变化（新的一页到达或下拉刷新）才会再次回调。
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager linearLayoutManager;
    /**
     * 当前页，从第1页开始
     */
    private int currentPage = 1;
    /**
     * 是否正在加载
     */
    private boolean loading = false;
    /**
     * 正在监听数据变化的 Adapter
     */
    private RecyclerView.Adapter observedAdapter;
    /**
     * Only a full change or an insertion clears the flag; removals alone leave loading set.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            loading = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loading = false;
        }
    };

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Unregistering from the old adapter first stops a replaced adapter from still clearing
        // the flag.
        if (observedAdapter != recyclerView.getAdapter()) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            observedAdapter = recyclerView.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerAdapterDataObserver(dataObserver);
            }
        }
        // 只处理向下滑动
        if (dy <= 0 || loading) {
            return;
        }
        int totalItemCount = linearLayoutManager.getItemCount();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        // With 20 items and position 19 visible, the page goes from 1 to 2 and onLoadMore(2) runs;
        // an empty list never triggers a load.
        if (totalItemCount > 0 && lastVisibleItem == totalItemCount - 1) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /**
     * 加载更多
     *
     * @param currentPage 要加载的页码
     */
    public abstract void onLoadMore(int currentPage);
}

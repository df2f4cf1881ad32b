/*
 * ViewPager that shows one Glide-loaded image per page and keeps a row of dots and an optional
 * title in step with the selected page. start builds the image views, the dots and the adapter. A
 * Runnable on the view's Handler then moves to the next page every switchTime ms and reposts
 * itself. The loop runs only while the view is attached and start has been called.
 */
package pridania.user.utils.wedget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件：每页一张网络图片，下方小圆点指示当前页，按给定间隔自动翻页，点击回调当前序号
 */
public class PagerGalleryView extends ViewPager {

    /**
     * Page views built by start and read directly by GalleryAdapter, so the page count and each
     * page's view follow this list.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private LinearLayout ovalLayout;
    private int focusedId;
    private int normalId;
    private TextView titleTV;
    private String[] titles;
    /**
     * 自动翻页间隔(ms)
     */
    private int switchTime;
    /**
     * Set by start; tells onAttachedToWindow whether there is a loop to resume.
     */
    private boolean started;
    private MyOnItemClickListener myOnItemClickListener;
    private Handler handler = new Handler();

    private Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                // Wraps to the first page after the last: with 3 images, item 2 moves to (2+1)%3 =
                // 0. A single image is never moved, but the timer keeps rescheduling itself.
                setCurrentItem((getCurrentItem() + 1) % imageViews.size(), true);
            }
            handler.postDelayed(this, switchTime);
        }
    };

    public PagerGalleryView(Context context) {
        this(context, null);
    }

    public PagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs after both swipes and automatic turns, so the dots and title follow either
                // kind of change.
                showSelected(position);
            }
        });
    }

    /**
     * 开始轮播
     *
     * @param activity     上下文
     * @param imageUrls    图片地址
     * @param switchTime   自动翻页间隔(ms)
     * @param ovalLayout   放小圆点的布局
     * @param focusedId    当前页小圆点
     * @param normalId     其它页小圆点
     * @param titleTV      显示当前页标题，可为null
     * @param titles       每页标题，可为null
     */
    public void start(Activity activity, String[] imageUrls, int switchTime, LinearLayout ovalLayout,
                      int focusedId, int normalId, TextView titleTV, String[] titles) {
        // Dropping any pending turn first keeps a second call to start from running two timers.
        handler.removeCallbacks(turnRunnable);
        this.switchTime = switchTime;
        this.ovalLayout = ovalLayout;
        this.focusedId = focusedId;
        this.normalId = normalId;
        this.titleTV = titleTV;
        this.titles = titles;

        imageViews.clear();
        for (int i = 0; i < imageUrls.length; i++) {
            // Each click listener captures its own index, so the callback receives the position of
            // the tapped page.
            final int index = i;
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myOnItemClickListener != null) {
                        myOnItemClickListener.onItemClick(index);
                    }
                }
            });
            Glide.with(activity).load(imageUrls[i]).into(imageView);
            imageViews.add(imageView);
        }

        // 小圆点
        ovalLayout.removeAllViews();
        // 8dp converted to pixels, with half that as a margin on each side; at density 2 this
        // gives 16px dots spaced 16px apart.
        int size = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < imageViews.size(); i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            ovalLayout.addView(dot, params);
        }

        setAdapter(new GalleryAdapter());
        showSelected(0);

        started = true;
        // A null window token means the view is not attached yet; onAttachedToWindow then posts
        // the first turn.
        if (getWindowToken() != null) {
            handler.postDelayed(turnRunnable, switchTime);
        }
    }

    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    /**
     * 更新小圆点和标题
     */
    private void showSelected(int position) {
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            ovalLayout.getChildAt(i).setBackgroundResource(i == position ? focusedId : normalId);
        }
        // The title is skipped when either is null or the position has no entry; with 4 images and
        // 3 titles, the last page leaves the title unchanged.
        if (titleTV != null && titles != null && position < titles.length) {
            titleTV.setText(titles[position]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            handler.removeCallbacks(turnRunnable);
            handler.postDelayed(turnRunnable, switchTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop so it does not keep running for a detached view.
        handler.removeCallbacks(turnRunnable);
        super.onDetachedFromWindow();
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the same ImageView each time; destroyItem removes it from the container so
            // it can be added again later.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 点击回调
     */
    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }
}

/*
 * Vertical picker that lays out five rows from a WheelViewAdapter around the current index and
 * rebuilds them whenever that index changes. It takes every touch itself: a tap selects the tapped
 * row, a drag moves one item per row height, and a fling moves further according to its speed.
 * Every touch move passes through moveBy, which clamps to the data and calls setCurrentItem;
 * setCurrentItem then rebuilds the rows and notifies listeners.
 */
package pridania.user.utils.wedget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pridania.user.utils.wedget.wheel.adapter.WheelViewAdapter;

/**
 * 竖直滚轮选择器：显示当前项及上下各两项，当前项居中高亮。
 * 点击某一行、上下拖动或快速滑动都会改变当前项，并回调 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {

    /**
     * 可见行数（奇数，当前项在中间）
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private WheelViewAdapter viewAdapter;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private Paint linePaint = new Paint();
    private int touchSlop;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    /**
     * Y position already converted into whole-row steps; any leftover distance carries into the
     * next move.
     */
    private float lastY;
    private boolean moved;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * 设置数据适配器；当前项超出新数据范围时回到第0项
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // For example, index 7 with a new 5-item adapter resets to 0; listeners are not notified
        // of this reset.
        if (currentItem >= viewAdapter.getItemsCount()) {
            currentItem = 0;
        }
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项，超出范围时不处理；当前项改变时回调监听
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Setting the same index does nothing, so listeners hear only real changes, each with its
        // old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 按当前项重建可见行，不在数据范围内的行为空行
     */
    private void buildItems() {
        removeAllViews();
        int count = viewAdapter.getItemsCount();
        int half = visibleItems / 2;
        // Rows run from currentItem-2 to currentItem+2, so item 0 of 10 gives two empty rows
        // followed by items 0, 1 and 2. The centre row is opaque and the rest are faded to 0.4.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // A null convertView is passed every time, so each rebuild gets new views from the
            // adapter.
            View item = (i >= 0 && i < count) ? viewAdapter.getItem(i, null, this)
                    : viewAdapter.getEmptyItem(null, this);
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 在当前项上下画分隔线
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Child 2 is the centre row because buildItems always adds five children.
        View center = getChildAt(visibleItems / 2);
        if (center != null) {
            canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), linePaint);
            canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), linePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends all touches here, so the row views never receive their
        // own clicks.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || getChildCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // The row height comes from the first row and is at least 1, so the divisions below never
        // divide by zero.
        int rowHeight = Math.max(1, getChildAt(0).getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement counts as a drag only after it first passes the touch slop; after that,
                // every move is tracked.
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // 手指上移一行高度，显示下一项
                    int steps = (int) ((event.getY() - lastY) / rowHeight);
                    // With 40px rows and the finger moving up 90px, steps is -2: the wheel moves
                    // forward two items and lastY drops by 80, leaving 10px toward the next step.
                    if (steps != 0) {
                        moveBy(-steps);
                        lastY += steps * rowHeight;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // 点击：选中被点的那一行
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                            // Tapping the fourth row (index 3) moves one item forward; tapping the
                            // top row moves two items back.
                            moveBy(i - visibleItems / 2);
                            break;
                        }
                    }
                } else {
                    // 快速滑动：按速度多走几项
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // Velocity is in px/s and is divided by four row heights: -1600 px/s with
                        // 40px rows moves 10 items forward.
                        moveBy(-(int) (velocityY / (rowHeight * 4)));
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * 当前项移动 steps 行，限制在数据范围内
     */
    private void moveBy(int steps) {
        int count = viewAdapter.getItemsCount();
        if (count == 0 || steps == 0) {
            return;
        }
        // Out-of-range moves are clamped rather than rejected: count 10, item 8 and steps 5 give
        // 9.
        int index = Math.max(0, Math.min(count - 1, currentItem + steps));
        setCurrentItem(index);
    }
}

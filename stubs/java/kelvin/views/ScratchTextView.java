// Small working replacement for kelvin.views.ScratchTextView: a TextView under a grey cover that wears off under
// the finger; the revealed share is counted on a coarse grid of cells marked as they are erased.
package kelvin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScratchTextView extends TextView {
    private static final int COVER_COLOR = 0xFFC0C0C0;
    /** onRevealed is called once the revealed share reaches this. */
    private static final float REVEAL_SHARE = 0.5f;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int cellSize;

    private Bitmap cover;
    private Canvas coverCanvas;
    private boolean[] cleared;
    private int columns;
    private int clearedCount;
    private boolean revealed;
    private float lastX;
    private float lastY;
    private IRevealListener revealListener;

    public ScratchTextView(Context context) {
        this(context, null);
    }

    public ScratchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScratchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 15 * getResources().getDisplayMetrics().density;
        cellSize = Math.max(1, (int) (radius / 2));
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size starts a new cover; there is none while the view has no area.
        cover = null;
        coverCanvas = null;
        if (w > 0 && h > 0) {
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            coverCanvas.drawColor(COVER_COLOR);
            columns = (w + cellSize - 1) / cellSize;
            cleared = new boolean[columns * ((h + cellSize - 1) / cellSize)];
            clearedCount = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null && !revealed) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cover == null || revealed) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                erase(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                erase(lastX, lastY, x, y);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Erases circles along the stroke from (x0,y0) to (x1,y1), then reports the revealed share. */
    private void erase(float x0, float y0, float x1, float y1) {
        int before = clearedCount;
        float step = radius / 2;
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step));
        for (int i = 1; i <= steps; i++) {
            eraseCircle(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        invalidate();
        if (clearedCount == before) {
            return;
        }
        float percent = (float) clearedCount / cleared.length;
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, percent);
        }
        if (percent >= REVEAL_SHARE && !revealed) {
            revealed = true;
            if (revealListener != null) {
                revealListener.onRevealed(this);
            }
        }
    }

    /** Clears one circle on the cover and marks the grid cells whose centres it covers. */
    private void eraseCircle(float x, float y) {
        coverCanvas.drawCircle(x, y, radius, erasePaint);
        int rows = cleared.length / columns;
        int c0 = Math.max(0, (int) ((x - radius) / cellSize));
        int c1 = Math.min(columns - 1, (int) ((x + radius) / cellSize));
        int r0 = Math.max(0, (int) ((y - radius) / cellSize));
        int r1 = Math.min(rows - 1, (int) ((y + radius) / cellSize));
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                float dx = (c + 0.5f) * cellSize - x;
                float dy = (r + 0.5f) * cellSize - y;
                int i = r * columns + c;
                if (!cleared[i] && dx * dx + dy * dy <= radius * radius) {
                    cleared[i] = true;
                    clearedCount++;
                }
            }
        }
    }

    public interface IRevealListener {
        void onRevealed(ScratchTextView tv);

        void onRevealPercentChangedListener(ScratchTextView stv, float percent);
    }
}

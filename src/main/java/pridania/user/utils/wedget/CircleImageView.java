/*
 * Clips the ImageView's normal drawing to the largest circle centred in the view. For example, a
 * 200×100 view shows a circle of radius 50 centred at (100, 50).
 */
package pridania.user.utils.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：绘制时把内容裁剪成控件内切圆
 */
public class CircleImageView extends ImageView {

    /**
     * The same Path is reset and reused on each draw, so no new Path is allocated per frame.
     */
    private Path circlePath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circlePath.reset();
        circlePath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving before the clip and restoring afterwards keeps the circle from clipping anything
        // drawn later on this canvas.
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

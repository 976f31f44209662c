/*
 * Stand-in for the BubbleLayout library (com.daasuu.bl), which the registry does not serve. It
 * holds only what this app calls: a FrameLayout that shows its child inside a white rounded
 * bubble with an arrow on its top edge, the arrow's left edge placed by setArrowPosition. The
 * library's own layout attributes are not read.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float arrowWidth;
    private final float arrowHeight;
    private final float cornerRadius;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arrowWidth = 20 * density;
        arrowHeight = 10 * density;
        cornerRadius = 8 * density;
        arrowPosition = 16 * density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        // The child sits below the arrow.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowHeight, getPaddingRight(),
                getPaddingBottom());
    }

    /** Sets the x offset, in pixels from the bubble's left edge, of the arrow's left edge. */
    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        body.set(0, arrowHeight, getWidth(), getHeight());
        float left = Math.max(0, Math.min(arrowPosition, getWidth() - arrowWidth));
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        path.moveTo(left, arrowHeight);
        path.lineTo(left + arrowWidth / 2, 0);
        path.lineTo(left + arrowWidth, arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}

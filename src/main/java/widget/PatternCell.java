package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One cell of the pattern lock: a filled circle in the main colour, an outer ring and an inner dot.
 * getX() and getY() give the cell's centre in its parent, where the connecting lines start.
 */
public class PatternCell extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int innerColor;
    private int outerColor;
    private int mainColor;
    private float innerCircleRadiusRate;
    private float outerCircleBorder;
    private boolean changed = true;

    public PatternCell(Context context) {
        super(context);
    }

    public void setColors(int inner, int outer, int main) {
        changed |= inner != innerColor || outer != outerColor || main != mainColor;
        innerColor = inner;
        outerColor = outer;
        mainColor = main;
    }

    public void setInnerCircleRadiusRate(float rate) {
        innerCircleRadiusRate = rate;
    }

    public void setOuterCircleBorder(float border) {
        outerCircleBorder = border;
    }

    /** The radius of the outer ring's centre line, so the whole ring fits in the cell. */
    public float getOuterCircleRadius() {
        return (Math.min(getWidth(), getHeight()) - outerCircleBorder) / 2f;
    }

    /** Redraws the cell when its colours changed since it was last drawn. */
    public void drawCell() {
        if (changed) {
            changed = false;
            invalidate();
        }
    }

    @Override
    public float getX() {
        return getLeft() + getWidth() / 2f;
    }

    @Override
    public float getY() {
        return getTop() + getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = getOuterCircleRadius();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mainColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerCircleBorder);
        paint.setColor(outerColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerColor);
        canvas.drawCircle(cx, cy, radius * innerCircleRadiusRate, paint);
    }
}

/*
 * Draws an animated success mark: a ring swept clockwise, then a short stroke and a long stroke
 * that form a check mark inside it. startSuccessAnimation sizes the ring from the value it is
 * given, recenters, and chains three ValueAnimators in an AnimatorSet. Their update listeners
 * write sweepAngle, leftStroke and rightStroke and then invalidate, and onDraw renders from those
 * fields. When the set ends, the animators are forced to their final values; if a listener is
 * registered, it is notified and the view plays a short scale bounce.
 */
package com.valmeza.etas.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class FaceAuthSuccessView extends View {
    private ValueAnimator sweepAnimator;                  //圆环动画
    private ValueAnimator leftStrokeAnimator;         //左边短线动画
    private ValueAnimator rightStrokeAnimator;        //右边线条动画
    private Paint arcPaint;                     //画圆环的画笔
    private Paint linePaint;                    //画对钩的画笔
    private float strokeWidth = 10f;            //画笔宽度
    private float radius = 150;                 //圆的半径
    private final RectF arcRect = new RectF(); //圆弧的外接矩形的范围
    private float centerX;                      //圆心x坐标
    private float centerY;                      //圆心y坐标
    private Float leftStroke = 0f;             //左边短线的长度
    private Float rightStroke = 0f;            //右边线条的长度
    private int sweepAngle;                     //圆弧扫过的角度
    private AnimatorSet animatorSet = new AnimatorSet();   //动画集合
    private AnimationEndListener callback;       //动画结束监听

    public FaceAuthSuccessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceAuthSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void playBounceAnimation() {
        // Scales the whole view from 1 to 1.1 and back over one second through the View scaleX and
        // scaleY properties, with a bounce interpolator.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.1f, 1f);

        AnimatorSet bouncesAnimatorSet = new AnimatorSet();
        bouncesAnimatorSet.setDuration(1000L);
        bouncesAnimatorSet.setInterpolator(new BounceInterpolator());
        bouncesAnimatorSet.playTogether(scaleX,scaleY);
        bouncesAnimatorSet.start();
    }

    //初始化画笔
    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    private void updateCenter() {
        int width = getWidth();
        int height = getHeight();
        // Integer division happens before conversion to float, so an odd width such as 301 gives a
        // center of 150, not 150.5; before the first layout getWidth() and getHeight() return 0.
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * 设置动画结束监听对象
     *
     * @param listener 动画结束监听对象
     */
    public void setCallback(AnimationEndListener listener) {
        // Only the first non-null listener is kept; later calls are ignored once one is set.
        if (callback == null) this.callback = listener;
    }

    /**
     * 开始动画<br>
     * <p>先画圆弧,画短线,画长线<br>
     */
    public void startSuccessAnimation(int comparisionSize) {
        // Radius is the given size minus 20, falling back to 150 when the size is zero or
        // negative; e.g. 0 gives 130 and 200 gives 180. It is assigned even when the call returns
        // early below.
        radius = (comparisionSize > 0 ? comparisionSize : 150) - 20f;
        //如果正在播放动画
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        } else {
            // Progress is zeroed before recentering, so the first frame starts from an empty ring.
            reset();
            updateCenter();
            //配置动画对象
            sweepAnimator = ValueAnimator.ofInt(0, 360);
            // Each stroke grows to half the radius, the same offset onDraw uses for their start
            // points, so the finished strokes meet at one corner.
            leftStrokeAnimator = ValueAnimator.ofFloat(0f, radius / 2f);
            rightStrokeAnimator = ValueAnimator.ofFloat(0f, radius / 2f);
            sweepAnimator.setDuration(200);
            leftStrokeAnimator.setDuration(100);
            rightStrokeAnimator.setDuration(100);
            sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    sweepAngle = (int) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            leftStrokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    leftStroke = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });

            rightStrokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    rightStroke = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });

            animatorSet = new AnimatorSet();
            // The order is sweep (200 ms), then left stroke (100 ms), then right stroke (100 ms),
            // about 400 ms in total.
            animatorSet.play(sweepAnimator).before(leftStrokeAnimator);
            animatorSet.play(rightStrokeAnimator).after(leftStrokeAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Ending the animators leaves the fields at their final values, so the
                    // finished mark stays drawn; without a callback the bounce does not play.
                    cancelAnimations();
                    if (callback != null) {
                        callback.onFinish();
                        playBounceAnimation();
                    }
                }
            });
            //开始启动动画
            animatorSet.start();
        }
    }

    /**
     * 重置动画值和画笔颜色
     */
    public void reset() {
        sweepAngle = 0;
        // Setting both paints back to white undoes any earlier setPaintColor.
        rightStroke = leftStroke = 0f;
        arcPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
    }

    /**
     * 停止动画
     */
    public void cancelAnimations() {
        // end() jumps each animator to its final value rather than reverting it.
        if (sweepAnimator != null) sweepAnimator.end();
        if (leftStrokeAnimator != null) leftStrokeAnimator.end();
        if (rightStrokeAnimator != null) rightStrokeAnimator.end();
        this.clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //定义圆弧的形状和大小的界限（就是画一个圆外接RectF,然后在这个矩形里面画圆
        arcRect.left = centerX - radius;
        arcRect.top = centerY - radius;
        arcRect.right = centerX + radius;
        arcRect.bottom = centerY + radius;
        //画圆环
        canvas.drawArc(arcRect, 0, sweepAngle, false, arcPaint);
        //画斜短线
        canvas.drawLine(centerX - radius / 2, centerY, centerX - radius / 2 + leftStroke, centerY + leftStroke, linePaint);
        //画长线
        canvas.drawLine(centerX, centerY + radius / 2, centerX + rightStroke, centerY + radius / 2 - 1.5f * rightStroke, linePaint);
    }

    //当View被测量时调用
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes the center on every measure pass; because getWidth() reflects the last
        // layout, startSuccessAnimation recenters again before animating.
        updateCenter();
    }

    public interface AnimationEndListener {
        void onFinish();
    }

    public void setPaintColor(int value){
        // Both paints share the color, and the change lasts until reset() restores white, which
        // startSuccessAnimation calls.
        arcPaint.setColor(value);
        linePaint.setColor(value);
        invalidate();
    }
}

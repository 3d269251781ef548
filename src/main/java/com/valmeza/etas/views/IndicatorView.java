/*
 * Draws one indicator dot as a circle, outlined in defaultColor in DEFAULT mode and filled with
 * linkageColor in PROMPT mode.
 */
package com.valmeza.etas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 指示器Dot
 *
 */
public class IndicatorView extends View {
	private float centerX;
	private float centerY;
	private float radius;

	private DisplayMode displayMode = DisplayMode.DEFAULT;
	private Paint paint;
	private int defaultColor;
	private int linkageColor;

	public IndicatorView(Context context) {
		super(context);
		initPaint();
	}

	public void initPaint() {
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Style and colour are set again on each draw because one paint serves both modes.
		switch (displayMode) {
			case DEFAULT:
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(defaultColor);
				break;
			case PROMPT:
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(linkageColor);
				break;
			default:
				break;
		}
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions are measured from the width spec, so the view comes out square at its
		// width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		// The circle uses the smaller spec size, and integer halving makes a side of 21 give
		// centre and radius 10.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// 取宽高中较小的一个。
		int side = width < height ? width : height;

		// 初始化创建内切圆的时候需要的参数
		centerX = side / 2;
		centerY = side / 2;
		radius = side / 2;
	}

	/**
	 * The colour setters do not redraw; only setDisplayMode calls invalidate.
	 */
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();// 刷新界面
	}

	public void setLinkageColor(int linkageColor) {
		this.linkageColor = linkageColor;
	}

	/**
	 * 指示器展示状态
	 * DEFAULT, PROMPT
	 */
	public enum DisplayMode {
		DEFAULT, PROMPT
	}
}

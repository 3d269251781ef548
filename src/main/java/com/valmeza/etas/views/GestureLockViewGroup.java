/*
 * Lays out a square grid of PatternCell children sized from the measured width, tracks a finger
 * across them and draws the connecting path on top. Touch events go from onTouchEvent to the down,
 * move and up handlers, which fill selectedCellIds with 1-based cell ids in the order they are
 * reached. A move that jumps over cells in a straight line selects the skipped cells first.
 * dispatchDraw reads that list, the current PatternState and the last touch point to paint
 * segments, and setPattern recolours cells and line for each state. The grid is built during
 * measure, so setPattern and dispatchDraw depend on that pass having run.
 */
package com.valmeza.etas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import widget.PatternCell;

import java.util.ArrayList;
import java.util.List;

import ifaa.ColorIds;
import ifaa.IndicatorStyleable;

public class GestureLockViewGroup extends RelativeLayout {
	private OnPatternListener listener;
	// 选中格子的颜色
	private int selectedColor = getResources().getColor(ColorIds.gestureSelected);
	// 选中格子的外圆环的颜色
	private int selectedOuterColor = getResources().getColor(ColorIds.gestureSelectedOuter);
	// 选中格子的内圆颜色
	private int selectedInnerColor = getResources().getColor(ColorIds.gestureSelectedInner);
	// 正常格子的颜色
	private int defaultColor = getResources().getColor(ColorIds.gestureNormal);
	// 正常格子的外圆环颜色
	private int normalOuterColor = getResources().getColor(ColorIds.gestureNormalOuter);
	// 正常格子的内圆颜色
	private int normalInnerColor = getResources().getColor(ColorIds.gestureNormalInner);
	// 错误状态的颜色
	private int errorColor = getResources().getColor(ColorIds.gestureError);
	// 错误状态外环颜色
	private int errorOuterColor = getResources().getColor(ColorIds.gestureErrorOuter);
	// 错误状态内圆颜色
	private int errorInnerColor = getResources().getColor(ColorIds.gestureErrorInner);
	// 内圆直径占格子的宽度
	private float innerCircleRadiusRate = 0.2f;
	// 外圆环的宽度
	private float outerCircleBorder = 5f;
	// 线的宽度*NX
	private float lineWidthRate = 5f;
	// 线是否绘画在内圆里面
	private boolean lineInside = false;
	// 按列排列的个数
	private int gridSize = 3;
	// 按照选择顺序放入格子的id
	private List<Integer> selectedCellIds;
	private double spacingRatio = 1.4;

	private Paint linePaint;
	/**
	 * Built once by initCells, with index i holding the cell whose id is i + 1, so a stored id
	 * maps back through cells[id - 1].
	 */
	private PatternCell cells[];
	private int cellWidth;

	private Point touchPoint = new Point();
	/**
	 * While a move is in progress and the path is not ended, dispatchDraw also draws the open
	 * segment from the last cell to the finger.
	 */
	private boolean touching = false;
	private boolean pathEnded = true;
	private boolean showPath = true;

	private PatternState pattern;
	/**
	 * State applied when resetRunnable fires; each setPatternDelayed call overwrites it, so only
	 * the latest request takes effect.
	 */
	private PatternState pendingPattern;

	private Handler handler = new Handler();
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			setPattern(pendingPattern);
		}
	};

	private Path linePath;

	/**
	 * 连接线的状态
	 */
	public enum PatternState {
		DEFAULT,
		NORMAL,
		ERROR
	}

	/**
	 * @param cell 格子
	 */
	private void selectCell(PatternCell cell) {
		selectedCellIds.add(cell.getId());
		cell.setColors(selectedInnerColor, selectedOuterColor, selectedColor);
	}

	/**
	 * 获取上一个选中格子与目标格子之间需要补充选中的格子Id，没有则返回-1
	 *
	 * @param id 格子Id
	 */
	private int getIntermediateCellId(int id) {
		if (selectedCellIds == null || selectedCellIds.size() < 1) {
			return -1;
		}
		// Turns the last selected id and the target id into 0-based column and row; in a 3-wide
		// grid id 6 becomes index 5, column 2, row 1.
		int lastSelectCellId = selectedCellIds.get(selectedCellIds.size() - 1) - 1;
		int startX = lastSelectCellId % gridSize;
		int startY = lastSelectCellId / gridSize;
		int endX = (id - 1) % gridSize;
		int endY = (id - 1) / gridSize;
		int dx = sign(startX, endX);
		int dy = sign(startY, endY);
		int vx = (endX - startX) * dx;
		int vy = (endY - startY) * dy;
		int gcd = vx > vy ? vy : vx;
		// A distance of one on either axis means the cells touch or are a knight-like hop apart,
		// so no cell lies between them; from id 1 to id 6 in a 3-wide grid vx is 2 and vy is 1,
		// giving -1.
		if (vx == 1 || vy == 1) {
			return -1;
		}
		// 三点共线
		if (dx == 0 || dy == 0) {
			// On a shared row or column only the next cell one step toward the target is returned;
			// from id 1 to id 3 this gives 2, and the caller then asks again from 2.
			return startX + dx + (startY + dy) * gridSize + 1;
		}

		// gcd holds the smaller of vx and vy, and one step of (vx / gcd, vy / gcd) from the start
		// is returned; from id 1 to id 9 in a 3-wide grid both distances are 2, the step is (1, 1)
		// and the result is id 5.
		if (gcd > 1 && vx % gcd == 0 && vy % gcd == 0) {
			return startX + vx / gcd * dx + (startY + vy / gcd * dy) * gridSize + 1;
		}

		return -1;
	}

	private int sign(int start, int end) {
		if (end > start) {
			return 1;
		} else if (end < start) {
			return -1;
		} else {
			return 0;
		}
	}

	private void drawSegment(PatternCell start, PatternCell end, Canvas canvas, Paint paint) {
		if (lineInside) {
			drawDirectLine(start, end, canvas, paint);
		} else {
			drawTrimmedLine(start, end, canvas, paint);
		}
	}

	private void drawSegmentToPoint(PatternCell startCell, Point touchPoint, Canvas canvas, Paint paint) {
		if (lineInside) {
			drawStraightLineToPoint(startCell, touchPoint, canvas, paint);
		} else {
			drawClampedLineToPoint(startCell, touchPoint, canvas, paint);
		}
	}

	/**
	 * 从格子中心到触摸点画一条直线
	 */
	private void drawStraightLineToPoint(PatternCell startCell, Point touchPoint, Canvas canvas, Paint paint) {
		canvas.drawLine(startCell.getX(), startCell.getY(), touchPoint.x, touchPoint.y, paint);
	}

	/**
	 * 从格子中心到触摸点画一条限制在格子外圈之外的线
	 */
	private void drawClampedLineToPoint(PatternCell startCell, Point touchPoint, Canvas canvas, Paint paint) {
		// Scales the centre-to-finger vector by outerRadius / distance so the line starts on the
		// ring; with radius 50 and the finger 200 px away it starts a quarter of the way out, and
		// nothing is drawn while the finger is inside the ring.
		float distance = distance(startCell.getX(), startCell.getY(), touchPoint.x, touchPoint.y);
		float outerRadius = startCell.getOuterCircleRadius();
		if (distance > outerRadius) {
			float lineStartX = startCell.getX() + (touchPoint.x - startCell.getX()) * (outerRadius / distance);
			float lineStartY = startCell.getY() + (touchPoint.y - startCell.getY()) * (outerRadius / distance);
			canvas.drawLine(lineStartX, lineStartY, touchPoint.x, touchPoint.y, paint);
		}
	}

	/**
	 * 连接两个格子中心的直线
	 */
	private void drawDirectLine(PatternCell start, PatternCell end, Canvas canvas, Paint paint) {
		canvas.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), paint);
	}

	/**
	 * 画一条两端都被格子限制的线
	 */
	private void drawTrimmedLine(PatternCell start, PatternCell end, Canvas canvas, Paint paint) {
		// Both ends are pulled in by the start cell's outer radius along the line; for centres 300
		// px apart and radius 50 the line runs from 1/6 to 5/6 of the way.
		float fullDistance = distance(start.getX(), start.getY(), end.getX(), end.getY());
		float outerRadius = start.getOuterCircleRadius();

		float lineStartX = start.getX() + (end.getX() - start.getX()) * (outerRadius / fullDistance);
		float lineStartY = start.getY() + (end.getY() - start.getY()) * (outerRadius / fullDistance);

		float lineEndX = start.getX() + (end.getX() - start.getX()) * ((fullDistance - outerRadius) / fullDistance);
		float lineEndY = start.getY() + (end.getY() - start.getY()) * ((fullDistance - outerRadius) / fullDistance);

		canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
	}

	private PatternCell findCellAt(int x, int y) {
		for (PatternCell cell : cells) {
			if (isPointInCell(cell, x, y)) {
				return cell;
			}
		}
		return null;
	}

	private boolean isPointInCell(PatternCell cell, int x, int y) {
		// The hit box loses 15% of cellWidth on every side, so a 100 px cell reacts only in its
		// central 70 by 70 px and grazing its corner selects nothing.
		int halfTouchWidth = (int) (cellWidth * 0.15);
		return x >= cell.getLeft() + halfTouchWidth &&
				x <= cell.getRight() - halfTouchWidth &&
				y >= cell.getTop() + halfTouchWidth &&
				y <= cell.getBottom() - halfTouchWidth;
	}

	/**
	 * 计算两点之间的距离
	 *
	 * @param aX 点A的X坐标
	 * @param aY 点A的Y坐标
	 * @param bX 点B的X坐标
	 * @param bY 点B的Y坐标
	 * @return 两点之间的距离
	 */
	private float distance(float aX, float aY, float bX, float bY) {
		return (float) Math.sqrt(Math.pow(Math.abs(bX - aX), 2) + Math.pow(Math.abs(bY - aY), 2));
	}

	/**
	 * 当屏幕被按下
	 */
	private void handleActionDown(float x, float y) {
		// A new press drops the previous selection and path and returns every cell to normal
		// colours before the listener is told.
		touching = false;
		pathEnded = false;
		selectedCellIds.clear();
		linePath.reset();
		setPattern(PatternState.DEFAULT);

		// 通知手势世界之内左右内容已被清除
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	/**
	 * 当屏幕触摸点移动
	 */
	private void handleActionMove(float x, float y) {
		// setPattern(NORMAL) runs on every move event, recolouring all selected cells and setting
		// the line colour.
		touching = true;
		int xInt = (int) x;
		int yInt = (int) y;
		setPattern(PatternState.NORMAL);

		PatternCell currentCell = findCellAt(xInt, yInt);
		if (currentCell != null) {
			int currentCellId = currentCell.getId();
			if (!selectedCellIds.contains(currentCellId)) {
				int midID;
				// Adds skipped cells one at a time, each becoming the new last selection so the
				// next query starts from it; the loop stops when nothing lies between or the cell
				// between is already selected, and the target is added last.
				while ((midID = getIntermediateCellId(currentCellId)) != -1 && !selectedCellIds.contains(midID)) {
					selectCell(this.cells[midID - 1]);
				}
				selectCell(currentCell);
			}
		}
		touchPoint.x = xInt;
		touchPoint.y = yInt;
	}

	private void handleActionUp() {
		// Ending the path hides the trailing segment; the listener receives the selectedCellIds
		// list object itself, which the next press clears, and hears nothing when no cell was
		// reached.
		touching = false;
		pathEnded = true;
		// 通知手势世界之内左右内容输入完毕
		if (listener != null && selectedCellIds.size() > 0) {
			listener.onPatternDetected(selectedCellIds);
		}
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedCellIds = new ArrayList<>();
		initAttributes(context, attrs);
		initPaint();
	}

	/** 初始化属性 */
	private void initAttributes(Context context, AttributeSet attrs) {
		// Each attribute falls back to the value already in its field, so resource colours and
		// numeric defaults apply when the layout leaves it out.
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, IndicatorStyleable.gestureLock);
		selectedColor = attrsArray.getColor(IndicatorStyleable.gestureLockSelectedColor, selectedColor);
		selectedOuterColor = attrsArray.getColor(IndicatorStyleable.gestureLockSelectedOuterColor, selectedOuterColor);
		selectedInnerColor = attrsArray.getColor(IndicatorStyleable.gestureLockSelectedInnerColor, selectedInnerColor);

		defaultColor = attrsArray.getColor(IndicatorStyleable.gestureLockNormalColor, defaultColor);
		normalOuterColor = attrsArray.getColor(IndicatorStyleable.gestureLockNormalOuterColor, normalOuterColor);
		normalInnerColor = attrsArray.getColor(IndicatorStyleable.gestureLockNormalInnerColor, normalInnerColor);

		errorColor = attrsArray.getColor(IndicatorStyleable.gestureLockErrorColor, errorColor);
		errorOuterColor = attrsArray.getColor(IndicatorStyleable.gestureLockErrorOuterColor, errorOuterColor);
		errorInnerColor = attrsArray.getColor(IndicatorStyleable.gestureLockErrorInnerColor, errorInnerColor);

		innerCircleRadiusRate = attrsArray.getFloat(IndicatorStyleable.gestureLockInnerCircleRadiusRate, innerCircleRadiusRate);
		outerCircleBorder = attrsArray.getDimension(IndicatorStyleable.gestureLockOuterCircleBorder, outerCircleBorder);

		lineWidthRate = attrsArray.getFloat(IndicatorStyleable.gestureLockLineWidthRate, lineWidthRate);
		lineInside = attrsArray.getBoolean(IndicatorStyleable.gestureLockLineInside, lineInside);

		gridSize = attrsArray.getInt(IndicatorStyleable.gestureLockCount, gridSize);
		attrsArray.recycle();
	}

	/**
	 * Runs on every measure but builds the grid only the first time, so later size changes keep
	 * the first cell sizes; height is unused and the grid is sized from width alone.
	 */
	private void initCells(float width, float height) {
		if (cells == null) {

			cells = new PatternCell[gridSize * gridSize];
			// 01边界 2cell 3交叉 4cell 5交叉 6cell 7边界
			cellWidth = (int) (width * spacingRatio * 1.0 / ((spacingRatio + 1) * gridSize + 1));
			// cellWidth solves width = margin + n × (cellWidth + margin) with margin = cellWidth /
			// spacingRatio; for width 820, ratio 1.4 and n 3 the divisor is 8.2, cellWidth is 140,
			// margin 100, and 100 + 3 × 240 = 820.
			int margin = (int) (cellWidth / spacingRatio);
			float lineWidth;
			// Inside lines scale with the inner circle radius, outside lines with the ring border;
			// with border 5 and rate 5 an outside line is 25 px wide.
			if (lineInside) {
				lineWidth = ((cellWidth - outerCircleBorder) / 2f) * innerCircleRadiusRate * lineWidthRate;

			} else {
				lineWidth = outerCircleBorder * lineWidthRate;
			}
			linePaint.setStrokeWidth(lineWidth);
			for (int i = 0; i < cells.length; i++) {
				cells[i] = new PatternCell(getContext());
				cells[i].setColors(normalInnerColor, normalOuterColor, defaultColor);
				cells[i].setInnerCircleRadiusRate(innerCircleRadiusRate);
				cells[i].setOuterCircleBorder(outerCircleBorder);
				cells[i].setId(i + 1);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
				if (i % gridSize != 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, cells[i - 1].getId());
				}
				if (i > gridSize - 1) {
					lp.addRule(RelativeLayout.BELOW, cells[i - gridSize].getId());
				}
				// Only the first row gets a top margin and only the first column a left margin,
				// while every cell gets right and bottom margins, so each gap is exactly one
				// margin.
				int top = 0;
				if (i < gridSize) {
					top = margin;
				}
				int left = 0;
				if (i % gridSize == 0) {
					left = margin;
				}
				lp.setMargins(left, top, margin, margin);
				addView(cells[i], lp);
			}
		}

	}

	private void initPaint() {
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePath = new Path();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Cells are drawn after the children, then segments join the selected cells in selection
		// order; nothing is joined in DEFAULT state, with showPath off, or with an empty
		// selection.
		for (PatternCell cell : cells) {
			cell.drawCell();
		}
		if (showPath && pattern != PatternState.DEFAULT) {
			if (selectedCellIds.isEmpty()) {
				return;
			}
			PatternCell previousCell = cells[selectedCellIds.get(0) - 1];
			PatternCell nextCell;

			for (int i = 1; i < selectedCellIds.size(); i++) {
				nextCell = cells[selectedCellIds.get(i) - 1];
				drawSegment(previousCell, nextCell, canvas, linePaint);
				previousCell = nextCell;
			}
			if (touching && !pathEnded) {
				drawSegmentToPoint(previousCell, this.touchPoint, canvas, linePaint);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		initCells(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleActionDown(x, y);
				break;

			case MotionEvent.ACTION_MOVE:
				handleActionMove(x, y);
				break;

			case MotionEvent.ACTION_UP:
				handleActionUp();
				break;
			default:
				break;
		}
		invalidate();
		// Returning true for the down event keeps the following move and up events coming to this
		// view; other actions change no state but still redraw.
		return true;

	}

	/**
	 * 设置监听器
	 *
	 * @param listener 手势监听器
	 */
	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setPattern(PatternState pattern) {
		this.pattern = pattern;
		switch (pattern) {
			// DEFAULT resets every cell to normal colours, while NORMAL and ERROR recolour only
			// the cells in selectedCellIds and leave the others as they are.
			case DEFAULT:
				if (lineInside) {
					linePaint.setColor(selectedColor);
				} else {
					linePaint.setColor(selectedInnerColor);
				}

				for (PatternCell patternCell : cells) {
					patternCell.setColors(normalInnerColor, normalOuterColor, defaultColor);
				}

				break;
			case NORMAL:
				if (lineInside) {
					linePaint.setColor(selectedColor);
				} else {
					linePaint.setColor(selectedInnerColor);
				}
				for (PatternCell cell : cells) {
					if (selectedCellIds.contains(cell.getId())) {
						cell.setColors(selectedInnerColor, selectedOuterColor, selectedColor);
					}
				}
				break;
			case ERROR:
				if (lineInside) {
					linePaint.setColor(errorColor);
				} else {
					linePaint.setColor(errorInnerColor);
				}
				for (PatternCell cell : cells) {
					if (selectedCellIds.contains(cell.getId())) {
						cell.setColors(errorInnerColor, errorOuterColor, errorColor);
					}
				}
				break;
			default:
				break;
		}
		postInvalidate();
	}

	public void setShowPath(boolean showPath) {
		this.showPath = showPath;
	}

	public void setPatternDelayed(PatternState pattern, long delayms) {
		this.pendingPattern = pattern;
		// Removing first means a new request replaces any one still pending instead of both
		// firing.
		removeCallbacks(resetRunnable);
		postDelayed(resetRunnable, delayms);
	}

	public void cancelPendingReset() {
		if (handler != null && resetRunnable != null) {
			removeCallbacks(resetRunnable);
		}
	}

	/**
	 * 手势监听器接口
	 */
	public interface OnPatternListener {
		/**
		 * codes holds the 1-based cell ids, in selection order.
		 */
		public void onPatternDetected(List<Integer> codes);

		void onPatternCleared();
	}
}

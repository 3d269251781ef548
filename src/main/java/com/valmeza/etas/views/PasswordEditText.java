/*
 * An EditText that hides its own text and draws one slot per character, as boxes with dividers or
 * as empty circles, then a filled dot for each character entered. onSizeChanged makes the slots
 * square and centres the row, and onDraw recomputes cellWidth on every pass. A TextWatcher caps
 * the text at maxLength and reports changes and completion to an optional listener.
 */
package com.valmeza.etas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import ifaa.IndicatorStyleable;

/**
 * 密码输入框，每一位用圆点显示
 *
 */
@SuppressLint("AppCompatCustomView")
public class PasswordEditText extends EditText {

	private int borderColor = Color.parseColor("#FF9BCFDE");             // 边框颜色
	private int borderWidth = 1;                                         // 边框大小（线宽）
	private int cornerRadius = 0;                                        // 矩形边框圆角半径
	private int cellBorderColor = Color.parseColor("#FF9BCFDE");         // 单元格边框
	private int dividerWidth = 1;                                        // 分隔线大小（线宽）
	private int dotColor = Color.parseColor("#000000");                  // 圆点颜色
	private int dotRadius = 4;                                           // 圆点大小
	private int shapeType = ShapeType.RECT.getValue();                   // 单元格形状

	/**
	 * Not read from attributes; it fixes both the number of slots drawn and the cap the text
	 * watcher enforces.
	 */
	private int maxLength = 6;                                           // 输入字符长度（默认6位）
	private int viewWidth, viewHeight;                                   // View宽高
	private int cellWidth;                                               // 每个单元格的宽度
	private int contentOffsetX = 0;                                      // 内容居中时的偏移量
	private Paint borderPaint, dotPaint;
	private OnPasswordChangeListener changeListener;

	/**
	 * Attributes are read before the paints are built, since initPaints copies borderColor and
	 * dotColor.
	 */
	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化属性
		initAttributes(context, attrs);

		// 关闭光标
		setCursorVisible(false);
		// 不使用输入法编辑
		setInputType(InputType.TYPE_NULL);
		// 去掉背景
		setBackground(null);
		// 初始化画笔
		initPaints();
		// 设置监听
		addTextWatcher();
	}

	/**
	 * dp转像素px
	 *
	 * @param dp 值
	 * @return px值
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * 设置监听
	 */
	private void addTextWatcher() {
		addTextChangedListener(textWatcher);
	}

	/**
	 * 文本监听接口
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Length seen when the previous call ended, kept across calls so full-length edits do not
		// report again.
		private int previousLength = 0;

		@Override
		public void afterTextChanged(Editable s) {
			int selStartIndex = getSelectionStart();
			int selEndIndex = getSelectionEnd();
			//截取新字符串
			if (getText().toString().length() > maxLength) {
				// Deletes the character just before the cursor; with maxLength 6 and a seventh
				// character typed at the end this is delete(6, 7), and the edit re-enters
				// afterTextChanged, which then sees 6 characters.
				s.delete(selStartIndex - 1, selEndIndex);
			}
			String text = s.toString();

			int length = text.length();
			// Callbacks fire while the new or the previous length is below maxLength: 5 to 6
			// reports a change and completion, 6 to 5 reports a change, and a rejected seventh
			// character leaves both at 6 and reports nothing.
			if (length < maxLength || previousLength < maxLength) {
				// 回调输入内容
				if (changeListener != null) {
					changeListener.onInputChanged(text);
					// 输入完成后的回调
					if (length == maxLength) {
						changeListener.onInputCompleted(text);
					}
				}
			}
			previousLength = length;
			}

	};

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setColor(borderColor);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setDither(true);
		dotPaint.setColor(dotColor);
	}

	/**
	 * 输入内容变化监听器
	 */
	public interface OnPasswordChangeListener {
		void onInputChanged(String password);

		void onInputCompleted(String password);
	}

	/**
	 * 设置监听
	 *
	 * @param onPasswordChangeListener 监听
	 */
	public void setOnPasswordChangeListener(OnPasswordChangeListener onPasswordChangeListener) {
		changeListener = onPasswordChangeListener;
	}

	/**
	 * 初始化属性
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, IndicatorStyleable.passwordEditText);
		shapeType = typedArray.getInt(IndicatorStyleable.passwordEditTextShapeType, shapeType);
		// Default sizes are in dp and converted to pixels; cornerRadius defaults to 0, which
		// selects a plain rectangle.
		borderWidth = (int) typedArray.getDimension(IndicatorStyleable.passwordEditTextBorderWidth, dpToPx(borderWidth));
		borderColor = typedArray.getColor(IndicatorStyleable.passwordEditTextBorderColor, borderColor);
		cornerRadius = (int) typedArray.getDimension(IndicatorStyleable.passwordEditTextCornerRadius, 0.0f);
		dividerWidth = (int) typedArray.getDimension(IndicatorStyleable.passwordEditTextDividerWidth, dpToPx(dividerWidth));
		cellBorderColor = typedArray.getColor(IndicatorStyleable.passwordEditTextCellBorderColor, cellBorderColor);
		dotColor = typedArray.getColor(IndicatorStyleable.passwordEditTextDotColor, dotColor);
		dotRadius = (int) typedArray.getDimension(IndicatorStyleable.passwordEditTextDotRadius, dpToPx(dotRadius));
		typedArray.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// 本View的高度即为单元格的高度
		viewHeight = h;
		// 最大宽度就是maxLength个单元格拼接而成
		viewWidth = h * maxLength + (borderWidth >> 1);

		// Slots are h pixels square plus half the border width; with h 100, border 2 and width
		// 800, viewWidth is 601 and the offset (800 - 601) / 2 rounds down to 99.
		if (w > viewWidth) {
			contentOffsetX = (w - viewWidth) / 2;
		} else {
			contentOffsetX = 0;
		}
	}

	/**
	 * cellWidth removes both borders and the gaps between slots; with viewWidth 601, border 2 and
	 * divider 2 it is (601 - 4 - 10) / 6 = 97. Shape values other than RECT and CIRCLE draw only
	 * the filled dots.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// 计算单元格宽度=（总宽度 - 边框 - 间隔）/ 密码位数
		cellWidth = (viewWidth - (borderWidth * 2) - ((maxLength - 1) * dividerWidth)) / maxLength;

		if (shapeType == ShapeType.CIRCLE.getValue()) {
			// 绘制圆形密码
			drawDots(canvas);
		} else if (shapeType == ShapeType.RECT.getValue()) {
			// 绘制矩形边框
			drawRectBorder(canvas);
			// 绘制分隔线
			drawDividers(canvas);
		}

		// 绘制实心圆 （密码）
		drawFilledDots(canvas);
	}

	/**
	 * 绘制矩形边框
	 *
	 * @param canvas 画布
	 */
	private void drawRectBorder(Canvas canvas) {
		// Inset by half the stroke width so the whole stroke stays inside the drawn area.
		RectF borderRect = new RectF(contentOffsetX + (borderWidth >> 1), (borderWidth >> 1),
				contentOffsetX + viewWidth - (borderWidth >> 1), viewHeight - (borderWidth >> 1));

		// 绘制边框
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		if (cornerRadius == 0) {
			canvas.drawRect(borderRect, borderPaint);
		} else {
			canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
		}
	}

	/**
	 * 绘制分隔线
	 *
	 * @param canvas 画布
	 */
	private void drawDividers(Canvas canvas) {
		// borderPaint is shared with the frame, so its stroke width is set here to the divider
		// width; line i sits at the right edge of slot i.
		borderPaint.setStrokeWidth(dividerWidth);

		for (int i = 0; i < maxLength - 1; i++) {
			canvas.drawLine(contentOffsetX + borderWidth + (i + 1) * cellWidth + i * dividerWidth, 0,
					contentOffsetX + borderWidth + (i + 1) * cellWidth + i * dividerWidth, viewHeight - borderWidth,
					borderPaint);
		}

	}

	/**
	 * 绘制实心圆形密码
	 *
	 * @param canvas 画布
	 */
	private void drawFilledDots(Canvas canvas) {
		dotPaint.setStyle(Paint.Style.FILL);
		int length = getText().toString().length();
		for (int i = 0; i < length; i++) {
			// Centre of slot i skips the offset, the border and i slots with their dividers, then
			// half a slot; with the numbers above slot 0 sits at 99 + 2 + 48 = 149.
			int cx = contentOffsetX + borderWidth + i * (cellWidth + dividerWidth) + cellWidth / 2;
			canvas.drawCircle(cx, viewHeight / 2, dotRadius, dotPaint);
		}
	}

	/**
	 * 绘制圆形密码
	 *
	 * @param canvas 画布
	 */
	private void drawDots(Canvas canvas) {
		borderPaint.setStyle(Paint.Style.STROKE);

		for (int i = 0; i < maxLength; i++) {
			// Uses the same centres and radius as the filled dots, so each outline is covered once
			// its character is entered.
			int cx = contentOffsetX + borderWidth + i * dividerWidth + i * cellWidth + cellWidth / 2;
			canvas.drawCircle(cx, viewHeight / 2, dotRadius, borderPaint);
		}
	}

	/**
	 * value is what the integer shapeType attribute is compared against.
	 */
	private enum ShapeType {

		//矩形
		RECT(0),
		//圆形
		CIRCLE(1);

		//枚举类型的值
		final int value;

		//构造方法
		ShapeType(int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}

	}
}

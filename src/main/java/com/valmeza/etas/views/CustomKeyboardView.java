/*
 * Draws custom visuals on top of the standard keyboard rendering for two kinds of keys: those
 * whose first code is -10, and the delete key. After the framework has drawn every key, onDraw
 * walks the keyboard's keys and hands the matching ones to drawKey. drawKey stretches a background
 * drawable over the key, then draws the label centered and an icon centered and scaled to fit. The
 * delete icon comes from delDrawable, which callers set before the next redraw. Exceptions during
 * drawing are caught and printed rather than thrown out of onDraw.
 */
package com.valmeza.etas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import ifaa.ColorIds;
import ifaa.DrawableIds;

public class CustomKeyboardView extends KeyboardView {
    private Drawable delDrawable;
    private Context context;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    /**
     * Takes effect on the next redraw; a null value leaves the delete key with whatever icon it
     * already holds.
     */
    public void setDelDrawable(Drawable delDrawable) {
        this.delDrawable = delDrawable;
    }

    private void initContext(Context context) {
        this.context=context;
    }
    private void drawKeyIcon(Keyboard.Key key, Canvas canvas, int resId){
        // The background is loaded from resources on every call and stretched to the key's full
        // rectangle, so it covers what the framework drew there.
        Drawable icon = context.getResources().getDrawable(resId);
        int[] drawableState = key.getCurrentDrawableState();
        // Applying the key's current drawable state, such as pressed, lets a state-list background
        // follow touches; a key whose first code is 0 keeps the drawable's default state.
        if (key.codes[0] != 0) {
            icon.setState(drawableState);
        }
        int left = key.x;
        int top = key.y;
        icon.setBounds(left, top, left + key.width, top + key.height);
        icon.draw(canvas);
    }

    private void drawKey(Canvas canvas, Keyboard.Key key) {
        Drawable drawable = null;
        switch(key.codes[0]) {
            case -10:
                drawKeyIcon(key, canvas, ColorIds.key_blank);
                break;
            case Keyboard.KEYCODE_DELETE:
                drawKeyIcon(key, canvas, DrawableIds.key_delete_bg);
                // The delete key also gets delDrawable as its icon; the -10 case passes null, so
                // only the key's existing icon, if any, is drawn.
                drawable = delDrawable;
                break;
            default:
                return;
        }
        drawKeyLabelAndIcon(canvas, key, drawable);
    }

    private void drawKeyLabelAndIcon(Canvas canvas, Keyboard.Key key, Drawable icon) {
        try {
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);

            // The baseline is moved down by half the text height so the text sits vertically
            // centered; e.g. a key at y 0 with height 60 and text 20 high puts the baseline at 40.
            if (key.label != null) {
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                canvas.drawText(key.label.toString(),
                        key.x + key.width / 2,
                        key.y + key.height / 2 + bounds.height() / 2,
                        paint);
            }

            // Assigning to key.icon keeps the icon on the key object after this draw, and
            // drawScaledIcon reads it from there.
            if (icon != null) {
                key.icon = icon;
            }

            if (key.icon != null) {
                Drawable keyIcon = key.icon;
                int intrinsicHeight = keyIcon.getIntrinsicHeight();
                int intrinsicWidth = keyIcon.getIntrinsicWidth();

                // Worked example: a 100x60 key with an 80x40 icon fails the 2x test on width;
                // scaleX is 0.8 and scaledHeight is 50, which fits in 60, so the icon is drawn
                // 50x25. With a 100x40 key and an 80x60 icon, scaledHeight 75 exceeds 40, so
                // scaleY 1.5 is used and the icon is drawn 26x20.
                if (key.width < intrinsicWidth * 2 || key.height < intrinsicHeight*2) {
                    // Icon too large for the key: draw it at half the fitting size, keeping its aspect ratio
                    double scaleX = intrinsicWidth * 1.0 / key.width;
                    int scaledHeight = (int) (intrinsicHeight / scaleX);
                    int iconWidth;
                    int iconHeight;
                    if (scaledHeight <= key.height) {
                        iconHeight = scaledHeight / 2;
                        iconWidth = key.width / 2;
                    } else {
                        double scaleY = intrinsicHeight * 1.0 / key.height;
                        iconHeight = key.height / 2;
                        iconWidth = (int) (intrinsicWidth / scaleY) / 2;
                    }
                    drawScaledIcon(canvas, key, iconWidth, iconHeight);
                } else {
                    drawScaledIcon(canvas, key, intrinsicWidth, intrinsicHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawScaledIcon(Canvas canvas, Keyboard.Key key, int iconWidth, int iconHeight) {
        // Centers the icon in the key; e.g. key x 0, width 100 and icon width 50 give left 25 and
        // right 75.
        int left = key.x + (key.width - iconWidth) / 2;
        int top = key.y + (key.height - iconHeight) / 2;
        int right = key.x + (key.width + iconWidth) / 2;
        int bottom = key.y + (key.height + iconHeight) / 2;
        key.icon.setBounds(left, top, right, bottom);
        key.icon.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Runs after super.onDraw so the custom drawing sits over the standard key rendering.
            for(Keyboard.Key key : this.getKeyboard().getKeys()) {
                switch(key.codes[0]) {
                    case -10:
                    case Keyboard.KEYCODE_DELETE:
                        drawKey(canvas, key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Lays out a square grid of IndicatorView dots inside a RelativeLayout and lets callers highlight
 * or clear them. Grid size, spacing and the two colors come from XML attributes read in the
 * constructor. The dots are created once, on the first measure pass, so resetDisplayModes and
 * setIndicator work only after that. setIndicator takes 1-based positions in row-major order.
 */
package com.valmeza.etas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.Logger;

import java.util.List;

import ifaa.IndicatorStyleable;

public class GestureIndicatorGroup extends RelativeLayout {
    /**
     * The number of points per row and column
     */
    private int gridSize = 3;
    /**
     * Spacing between points by relative layout
     */
    private float spacing = 5.0f;
    /**
     * The default color of the point
     */
    private int defaultColor;
    /**
     * linkage the color of the point
     */
    private int linkageColor;
    private IndicatorView[] indicators;

    public GestureIndicatorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        //Read the styled attributes of the indicator group
        TypedArray attributes = context.obtainStyledAttributes (attrs, IndicatorStyleable.attrs);
        // Each attribute falls back to the field's current value when absent; the two colors
        // therefore default to 0.
        gridSize = attributes.getInt(IndicatorStyleable.gridSize, gridSize);
        spacing = attributes.getDimension (IndicatorStyleable.spacing, spacing);
        defaultColor = attributes.getColor (IndicatorStyleable.defaultColor, defaultColor);
        linkageColor = attributes.getColor (IndicatorStyleable.linkageColor, linkageColor);
//        释放资源
        attributes.recycle();
    }

    private void createIndicators(float width, float height) {
        // onMeasure runs many times, and this guard keeps the dots from being added again.
        if (indicators != null) return;
        indicators = new IndicatorView[gridSize * gridSize];
        int margin = (int) (1.5 * spacing);
        // The cast applies to the sum before doubling; with spacing 5, margin is 7 and the side is
        // 24 px.
        int sideLength = (int) (spacing + margin) * 2;
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new IndicatorView(getContext());
            // Ids start at 1 because the placement rules below refer to earlier dots by id.
            indicators[i].setId(i + 1);
            indicators[i].setDefaultColor(defaultColor);
            indicators[i].setLinkageColor(linkageColor);
            // With gridSize 3, index 4 (id 5) is placed right of id 4 and below id 2; the first
            // dot of each row gets no horizontal rule, so it aligns to the left edge.
            LayoutParams params = new LayoutParams(sideLength, sideLength);
            //Place it to the right of the previous point
            if (i % gridSize != 0) params.addRule(RelativeLayout.RIGHT_OF, indicators[i - 1].getId());
            //It's below the point above
            if (i > gridSize - 1) {
                params.addRule(RelativeLayout.BELOW, indicators[i - gridSize].getId());
            }

            params.setMargins(margin, margin, margin, margin);

            addView(indicators[i], params);
        }

    }

    public void resetDisplayModes() {
        // Works only after the first measure, when indicators has been created.
        for (IndicatorView indicator : indicators) {
            indicator.setDisplayMode(IndicatorView.DisplayMode.DEFAULT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int displayWidth = MeasureSpec.getSize(widthMeasureSpec);
        int displayHeight = MeasureSpec.getSize(heightMeasureSpec);
        createIndicators(displayWidth, displayHeight);
    }

    public void setIndicator(List<Integer> indicatorPosition) {
        try {
            for (int i = 0; i < indicatorPosition.size(); i++) {
                // Positions are 1-based: with a 3x3 grid, 9 marks the last dot and 10 only logs a
                // warning. A position of 0 or less throws out of the array; the catch below logs
                // it, and the remaining positions are skipped.
                if (indicatorPosition.get(i) > indicators.length) {
                    Logger.warn("LinkageGroup autoLinkage error: index is " + i + ", maxNumber is " + indicators.length);
                } else {
                    indicators[indicatorPosition.get(i) - 1].setDisplayMode(IndicatorView.DisplayMode.PROMPT);
                }
            }

        } catch (Exception e) {
            Logger.error("LinkageGroup autoLinkage error: " + e.getMessage());
        }
    }
}

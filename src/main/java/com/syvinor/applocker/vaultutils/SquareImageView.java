/*
 * Image view that measures itself normally, then sets its height equal to its measured width, so
 * it always lays out as a square sized by the width spec.
 */
package com.syvinor.applocker.vaultutils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass runs first to produce the width; a 120 px wide cell becomes 120 by 120.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width to keep the view square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}

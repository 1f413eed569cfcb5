/*
 * A RelativeLayout measured with one spec for both sides, so it comes out square.
 */
package com.taldenor.mycity.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the numerically smaller of the two packed measure specs, mode bits included, and
        // uses it for both width and height.
        int finalSize = Math.min(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(finalSize, finalSize);
    }
}

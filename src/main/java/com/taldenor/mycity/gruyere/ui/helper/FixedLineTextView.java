/*
 * A TextView that ends overflow with an ellipsis and, while measuring, shrinks its text one pixel
 * at a time until the last line is no longer ellipsized. mOriginalSize holds the last size set
 * from outside, in pixels, so setText can restore it before each new text and shrinking starts
 * over from the full size.
 */
package com.taldenor.mycity.gruyere.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size step by step while the last line
 * is ellipsized.
 */
public class FixedLineTextView extends TextView {

    protected Float mOriginalSize;

    public FixedLineTextView(Context context) {
        this(context, null);
    }

    public FixedLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        float textSize;
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked for truncated characters.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    textSize = getTextSize();

                    if (mOriginalSize == null) {
                        mOriginalSize = textSize;
                    }

                    Float restoredSize = mOriginalSize;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1.0f);
                    // setTextSize overwrote mOriginalSize with the shrunk size, so the saved value
                    // is put back; otherwise setText would restore the smaller size.
                    mOriginalSize = restoredSize;
                    // Re-measures recursively at the smaller size, e.g. 40 px becomes 39, then 38,
                    // until no ellipsis remains, one nested call per pixel.
                    this.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Stores the requested size in pixels, e.g. 14 sp at scaled density 2.0 gives 28 px.
        mOriginalSize = TypedValue.applyDimension(unit, size,
                r.getDisplayMetrics());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mOriginalSize != null) {
            // Undoes shrinking done for earlier text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalSize);
        }
        super.setText(text, type);
        // Forces a new measure pass so the shrink loop runs for the new text.
        requestLayout();
    }

}

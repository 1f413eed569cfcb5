/*
 * A LinearLayoutCompat row that inflates an icon-and-label layout into itself and keeps references
 * to those two children in a public ViewHolder. Every constructor reads the actionRowStyle
 * resource id into mStyle and then calls init. init inflates the layout, binds the holder and
 * applies DEFAULT_LAYOUT_HEIGHT through setHeight, which replaces the row's layout params with
 * full width and a fixed pixel height.
 */
package com.taldenor.mycity.gruyere.ui.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldenor.mycity.gruyere.R;

/**
 * A row showing an icon and a label.
 */
public class ActionRow extends LinearLayoutCompat {

    // View Part //
    public ViewHolder viewHolder;

    // Style Part //
    private int mStyle;

    // Dim Data Part //
    public static int DEFAULT_LAYOUT_HEIGHT = 70;   // dp

    /**
     * A ActionRow with basic style
     * @param context
     */
    public ActionRow(Context context) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(0, R.styleable.ActionRow);
        mStyle = a.getResourceId(R.styleable.ActionRow_actionRowStyle, 0);
        // The TypedArray is handed back right after the single read, as the platform requires.
        a.recycle();
        init(context);
    }

    public ActionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(0, R.styleable.ActionRow);
        mStyle = a.getResourceId(R.styleable.ActionRow_actionRowStyle, 0);
        a.recycle();
        init(context);
    }

    public ActionRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor reads actionRowStyle from the XML attributes and defStyleAttr; 0
        // is the value when none is set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionRow, defStyleAttr, 0);
        mStyle = a.getResourceId(R.styleable.ActionRow_actionRowStyle, 0);
        a.recycle();
        init(context);
    }

    /**
     * Inflates the row layout and applies the default height.
     *
     * @param context
     */
    private void init(Context context) {
        // With attachToRoot true the inflated children are added to this row, and the returned
        // view is the row itself, so the holder binds against it.
        View v = LayoutInflater.from(context).inflate(R.layout.generic_actionrow, this, true);
        viewHolder = new ViewHolder(v);

        // Overrides any layout params set earlier, because setHeight installs new ones.
        setHeight(DEFAULT_LAYOUT_HEIGHT);
    }

    public void setHeight(int height) {
        // Converts dp to pixels for this screen, e.g. 70 dp at density 2.0 gives 140 px; the cast
        // drops any fraction.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                height, getResources().getDisplayMetrics());

        // Always LinearLayout params with full parent width, whatever kind of parent later holds
        // the row.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        setLayoutParams(rowParams);
    }

    /**
     * Static class to hold component references.
     */
    public static class ViewHolder {
        @BindView(R.id.actionrow_icon)
        public ImageView icon;
        @BindView(R.id.actionrow_label)
        public FixedLineTextView label;

        ViewHolder(View v) {
            // Assigns icon and label from v by id; both ids must exist in the inflated layout.
            ButterKnife.bind(this, v);
        }
    }
}

/*
 * A fixed list of eight info entries, built once as ready-made views. Each ItemView is a white
 * 50dp row with a bold title on the left and an arrow on the right, and carries an id from R.id.
 * getView returns the stored view for the position instead of inflating or recycling, so the list
 * shows the same instances each time. getItem returns null and getItemId returns the position, so
 * the row's view id or position is what identifies an entry.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenor.mycity.gruyere.R;

import java.util.ArrayList;

public class InfoAdapter extends BaseAdapter {

    /**
     * Filled once in the constructor; the order of the adds is the display order.
     */
    private final ArrayList<View> mView;

    public InfoAdapter(Context context) {

        mView = new ArrayList<>();

        mView.add(new ItemView(context, context.getString(R.string.info_feedback),
                R.id.id_app_feedback));

        mView.add(new ItemView(context, context.getString(R.string.info_faq),
                R.id.id_app_faq));

        mView.add(new ItemView(context, context.getString(R.string.info_credits),
                R.id.id_legal_credits));

        mView.add(new ItemView(context, context.getString(R.string.info_otherappsparc),
                R.id.id_more_apps_partners));

        mView.add(new ItemView(context, context.getString(R.string.info_about),
                R.id.id_app_developers));

        mView.add(new ItemView(context, context.getString(R.string.info_otherapps),
                R.id.id_app_other_mycity_apps));

        mView.add(new ItemView(context, context.getString(R.string.info_licences),
                R.id.id_legal_licences));

        mView.add(new ItemView(context, context.getString(R.string.info_privacy),
                R.id.id_legal_privacy));

    }

    @Override
    public int getCount() {
        return mView.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each position owns its own stored view.
        return mView.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every ItemView calls setEnabled(true), so every row counts as enabled.
        return mView.get(position).isEnabled();
    }

    /**
     * Lint warns about views lacking the (Context, AttributeSet) constructor needed for XML
     * inflation; this view is only built in code.
     */
    @SuppressLint("ViewConstructor")
    private static class ItemView extends RelativeLayout {

        public ItemView(Context context, String title, int id) {
            super(context);

            setId(id);
            // The height is 50dp converted to pixels with the display density, e.g. 100px at
            // density 2.0.
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            this.getResources().getDisplayMetrics())));

            setBackgroundColor(Color.WHITE);


            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(null, Typeface.BOLD);
            titleTv.setTextColor(context.getResources().getColor(R.color.tone4_text));
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleTv.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The title is indented 20dp from the left edge, converted to pixels the same way.
            titleParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            this.getResources().getDisplayMetrics()),
                    0, 0, 0);
            addView(titleTv, titleParams);


            ImageView action = new ImageView(context);
            action.setImageResource(R.drawable.ic_arrow_white_list);

            RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            actionParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // The arrow sits 15dp in from the right edge, vertically centred.
            actionParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    this.getResources().getDisplayMetrics()), 0);

            addView(action, actionParams);

            setEnabled(true);

        }
    }
}

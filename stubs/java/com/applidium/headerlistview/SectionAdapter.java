// Stand-in for HeaderListView's adapter (com.applidium.headerlistview), a list library that no
// registry serves. The list is made of sections; each section may start with a header cell, which
// is disabled, followed by its rows. Row clicks go to onRowItemClick with the section and row.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Number of cells, counted again after each notification; -1 until then.
     */
    private int mCount = -1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public Object getSectionHeaderItem(int section) {
        return null;
    }

    /**
     * Header view types come after the single row view type.
     */
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public boolean isRowEnabled(int section, int row) {
        return true;
    }

    public abstract void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id);

    @Override
    public int getCount() {
        if (mCount < 0) {
            mCount = 0;
            for (int section = 0; section < numberOfSections(); section++) {
                mCount += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            }
        }
        return mCount;
    }

    @Override
    public void notifyDataSetChanged() {
        mCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mCount = -1;
        super.notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int position) {
        int[] cell = getCell(position);
        return cell[1] < 0 ? getSectionHeaderItem(cell[0]) : getRowItem(cell[0], cell[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] cell = getCell(position);
        return cell[1] < 0 ? getSectionHeaderView(cell[0], convertView, parent)
                : getRowView(cell[0], cell[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1 + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getCell(position)[1] < 0 ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] cell = getCell(position);
        return cell[1] >= 0 && isRowEnabled(cell[0], cell[1]);
    }

    /**
     * The list never clicks a disabled cell, so a header (row -1) does not come here from a tap.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] cell = getCell(position);
        onRowItemClick(parent, view, cell[0], cell[1], id);
    }

    /**
     * {section, row} of a list position; row is -1 for the section's header.
     */
    private int[] getCell(int position) {
        int section = 0;
        while (true) {
            int header = hasSectionHeaderView(section) ? 1 : 0;
            int cells = header + numberOfRows(section);
            if (position < cells) {
                return new int[] {section, position - header};
            }
            position -= cells;
            section++;
        }
    }
}

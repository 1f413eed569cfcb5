/*
 * A fragment whose view is a new RelativeLayout holding a HeaderListView and, optionally, an empty
 * view, both supplied by the host activity. onAttach takes these from the activity through the two
 * nested interfaces, so it must run before onCreateView. The same list and empty view objects are
 * reused each time the view is rebuilt.
 */
package com.taldenor.mycity.gruyere.ui.helper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applidium.headerlistview.HeaderListView;

public class ListPlaceholderFragment extends Fragment
{
    private HeaderListView mList;
    private View mEmptyView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The empty view is optional: without this interface mEmptyView stays null and
        // onCreateView adds nothing for it.
        if (activity instanceof ListPlaceholderFragmentProviderEmptyView)
        {
            mEmptyView = ((ListPlaceholderFragmentProviderEmptyView)activity).getEmptyView();
        }

        if (activity instanceof ListPlaceholderFragmentProvider)
        {
            mList = ((ListPlaceholderFragmentProvider)activity).getHeaderListView();
        }
        else
        {
            // Attaching fails at once, since onCreateView dereferences mList.
            throw new RuntimeException("Activity must implement ListPlaceholderFragmentProvider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        RelativeLayout container_ = new RelativeLayout(getActivity());
        // The list must not have a parent, or addView throws: a view made again while this
        // fragment stays attached takes the list (and the empty view) out of the old one.
        if (mList.getParent() != null)
        {
            ((ViewGroup) mList.getParent()).removeView(mList);
        }
        // Added first, so the empty view added later draws on top of the list.
        container_.addView(mList);

        if (mEmptyView != null)
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centers the empty view in the container, over the list.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            if (mEmptyView.getParent() != null)
            {
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            }
            container_.addView(mEmptyView, lp);
        }

        return container_;
    }

    public interface ListPlaceholderFragmentProviderEmptyView
    {
        View getEmptyView();
    }

    public interface ListPlaceholderFragmentProvider
    {
        HeaderListView getHeaderListView();
    }
}

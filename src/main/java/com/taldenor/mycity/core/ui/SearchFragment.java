/*
 * Hosts the search screen: an edit field, a progress view and a result list driven by
 * SearchAdapter, with this fragment acting as the adapter's click callback and result filter. The
 * inflated view is cached in mView and returned again on later onCreateView calls, after being
 * detached from its old parent. Choosing a POI records a search hit in the stats counters, hides
 * the keyboard and calls the abstract onPoiSelected. Visits go to onVisitSelected, which does
 * nothing unless overridden. By default, results show POIs and hide visits.
 */
package com.taldenor.mycity.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.SearchItem;
import com.taldenor.mycity.core.data.StatsManager;
import com.taldenor.mycity.core.data.VisitItem;

public abstract class SearchFragment extends AbstractMyCityAnalyticsFragment
        implements SearchAdapter.Callback, SearchAdapter.Filter {

    public static final String TAG = "SearchFragment";
    @BindView(android.R.id.list)
    protected ListView mList;
    @BindView(android.R.id.progress)
    protected View mProgress;
    @BindView(android.R.id.edit)
    protected EditText mEditText;
    protected View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is removed from its previous
        // container before being returned. The bindings and adapter from the first creation are
        // kept.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewManager) mView.getParent()).removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.search_v2, container, false);
        // The empty listener makes the root clickable, so touches on empty areas are consumed
        // instead of reaching views behind the fragment.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (mView == null) {
            return null;
        }
        // Fills mList, mProgress and mEditText through the generated SearchFragment_ViewBinding;
        // the adapter below needs them.
        ButterKnife.bind(this, mView);
        SearchAdapter adapter = new SearchAdapter(mEditText, getActivity(), this, this, mProgress);
        mList.setAdapter(adapter);
        setFocusAndShowKeyboard();
        return mView;
    }

    protected void setFocusAndShowKeyboard() {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open, with focus already on the search field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick(PoiItem item) {
        StatsManager.getInstance().getCountersHandler(getActivity()).isFoundInSearch(item);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        onPoiSelected(item);
    }

    @Override
    public void onClick(SearchItem item) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        // After the keyboard is hidden, item types other than POI and VISIT are ignored.
        if(item.getType() == SearchItem.TypeSearchItem.POI) {
            StatsManager.getInstance().getCountersHandler(getActivity()).isFoundInSearch(item.getPoi());
            onPoiSelected(item.getPoi());
        }
        else if(item.getType() == SearchItem.TypeSearchItem.VISIT){
            onVisitSelected(item.getVisit());
        }
    }

    protected abstract void onPoiSelected(PoiItem item);


    protected void onVisitSelected(VisitItem item) {

    }

    @Override
    public boolean showPoiInResult(PoiItem item) {
        return true;
    }

    @Override
    public boolean showVisitInResult(VisitItem item) {
        return false;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Search";
    }

}

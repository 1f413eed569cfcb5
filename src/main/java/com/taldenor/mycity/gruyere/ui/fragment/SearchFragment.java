/*
 * Adapts the core search screen. After the base view is built it tints the text field's background
 * with the app's tone4_text color, and a chosen result opens PoiActivity with that POI's id.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.PoiActivity;

public class SearchFragment extends com.taldenor.mycity.core.ui.SearchFragment {

    // ===========================================================
    // Constructors and factory
    // ===========================================================

    public SearchFragment() {
        super();
    }

    // ===========================================================
    // Life Cycle
    // ===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mEditText comes from the base class and exists once super.onCreateView has run; SRC_ATOP
        // paints the color only over pixels the background already draws.
        mEditText.getBackground().setColorFilter(
                getActivity().getResources().getColor(R.color.tone4_text), PorterDuff.Mode.SRC_ATOP);

        return view;
    }

    @Override
    protected void onPoiSelected(PoiItem poi) {
        Bundle args = new Bundle();
        // The id is read from the POI's raw object and passed under the DATA_ID key.
        args.putInt(MyCityConsts.EBundleKey.DATA_ID.key(), poi.getRawObject().getId());
        Intent i = new Intent(getActivity(), PoiActivity.class);
        i.putExtras(args);
        getActivity().startActivity(i);
    }

}

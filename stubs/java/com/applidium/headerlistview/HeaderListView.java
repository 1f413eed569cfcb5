// Stand-in for HeaderListView (com.applidium.headerlistview), a list library that no registry
// serves: a ListView filling the view, showing a SectionAdapter and passing its row clicks to it.
// The floating header of the current section is left out.
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class HeaderListView extends RelativeLayout {

    private final ListView mListView;

    public HeaderListView(Context pContext) {
        this(pContext, null);
    }

    public HeaderListView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mListView = new ListView(pContext);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter pAdapter) {
        mListView.setAdapter(pAdapter);
        mListView.setOnItemClickListener(pAdapter);
    }

    public ListView getListView() {
        return mListView;
    }
}

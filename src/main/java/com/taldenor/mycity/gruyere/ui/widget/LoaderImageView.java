/*
 * A RelativeLayout subclass adding no behavior, built only from a Context.
 */
package com.taldenor.mycity.gruyere.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class LoaderImageView extends RelativeLayout {
    public LoaderImageView(Context context) {
        super(context);
    }
}

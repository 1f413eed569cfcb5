/*
 * Default methods that tint a row's icon by applying a multiply color filter to the first child of
 * the given layout. The one-argument forms look up the livtra_tone5 color from the layout's
 * context and delegate to the two-argument forms.
 */
package com.taldenor.mycity.gruyere.ui.helper;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldenor.mycity.gruyere.R;

public interface HasLivingTradition {
    default void applyActionIconLivingTraditionFilter(RelativeLayout targetLayout) {
        applyActionIconLivingTraditionFilter(targetLayout,
                ContextCompat.getColor(targetLayout.getContext(), R.color.livtra_tone5));
    }

    default void applyActionIconLivingTraditionFilter(RelativeLayout targetLayout, int color) {
        // Child 0 must be an ImageView: another view type throws ClassCastException, and an empty
        // layout yields null and then a NullPointerException.
        ImageView targetImg = (ImageView) targetLayout.getChildAt(0);

        targetImg.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    default void applyActionIconLivingTraditionFilter(LinearLayoutCompat targetLayout) {
        applyActionIconLivingTraditionFilter(targetLayout,
                ContextCompat.getColor(targetLayout.getContext(), R.color.livtra_tone5));
    }

    default void applyActionIconLivingTraditionFilter(LinearLayoutCompat targetLayout, int color) {
        ImageView targetImg = (ImageView) targetLayout.getChildAt(0);

        targetImg.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}

/*
 * Screen for choosing a visit. It sets the back-navigation title and adds a ChoiceVisitFragment to
 * the container on first creation only. After a recreation the restored fragment is kept, so no
 * second copy is added on top of it.
 */
package com.taldenor.mycity.gruyere.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.fragment.ChoiceVisitFragment;

public class ViasActivity extends AbstractGruyereActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setNavigationUpTitle(R.string.hikings_navigation_up);

        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ChoiceVisitFragment())
                    .commit();
        }
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Vias";
    }
}

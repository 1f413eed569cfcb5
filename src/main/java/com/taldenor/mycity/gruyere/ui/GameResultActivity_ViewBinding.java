/*
 * Connects GameResultActivity's annotated view fields to views in its layout and routes clicks on
 * the result button to its onClick method. unbind reverses this. The constructor must run after
 * the layout is set, because every lookup is required and throws when an id is missing. unbind may
 * run only once, and a second call throws.
 */
package com.taldenor.mycity.gruyere.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class GameResultActivity_ViewBinding implements Unbinder {
  private GameResultActivity target;

  private View view2131230974;

  @UiThread
  public GameResultActivity_ViewBinding(GameResultActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's hierarchy can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameResultActivity_ViewBinding(final GameResultActivity target, View source) {
    this.target = target;

    View view;
    target.mImageResult = Utils.findRequiredViewAsType(source, R.id.quizzitem_result_image, "field 'mImageResult'", ImageView.class);
    target.mPointsResult = Utils.findRequiredViewAsType(source, R.id.quizzitem_result_points, "field 'mPointsResult'", TextView.class);
    // The button view is kept in its own field so unbind can remove the click listener it sets
    // below.
    view = Utils.findRequiredView(source, R.id.quizzitem_result_bouton, "field 'mButton' and method 'onClick'");
    target.mButton = view;
    view2131230974 = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap finishes the activity
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mButtonIcon = Utils.findRequiredViewAsType(source, R.id.quizzitem_result_bouton_icon, "field 'mButtonIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameResultActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageResult = null;
    target.mPointsResult = null;
    target.mButton = null;
    target.mButtonIcon = null;

    view2131230974.setOnClickListener(null);
    view2131230974 = null;
  }
}

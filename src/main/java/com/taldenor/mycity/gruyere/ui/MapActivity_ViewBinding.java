/*
 * Connects MapActivity's annotated fields and click handler to its views. The constructor looks up
 * the four tab views and sets them on the activity, then attaches a debouncing click listener to
 * the filters action that calls onClickFilter. unbind clears the fields and that listener, and it
 * can run only once.
 */
package com.taldenor.mycity.gruyere.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  /**
   * Keeps the filters action view so that unbind can remove its listener.
   */
  private View view2131231031;

  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the view is missing or of the wrong type; the quoted text names the
    // field in that error.
    target.map = Utils.findRequiredViewAsType(source, R.id.topbar_map, "field 'map'", RelativeLayout.class);
    target.mapSelector = Utils.findRequiredViewAsType(source, R.id.topbar_selector_map, "field 'mapSelector'", ImageView.class);
    target.toSee = Utils.findRequiredViewAsType(source, R.id.topbar_mustsee, "field 'toSee'", RelativeLayout.class);
    target.toSeeSelector = Utils.findRequiredViewAsType(source, R.id.topbar_selector_mustsee, "field 'toSeeSelector'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.topbar_action_filters, "method 'onClickFilter'");
    view2131231031 = view;
    // The debouncing listener drops rapid repeated clicks before they reach onClickFilter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.map = null;
    target.mapSelector = null;
    target.toSee = null;
    target.toSeeSelector = null;

    view2131231031.setOnClickListener(null);
    view2131231031 = null;
  }
}

/*
 * Connects HuntActivity.HuntFragment's annotated fields to views under the fragment's root view
 * and sends clicks on the hunt button to onClickQuit. Every lookup is required, so the layout must
 * contain all five ids or the constructor throws. unbind nulls the fields and detaches the click
 * listener. It may run only once.
 */
package com.taldenor.mycity.gruyere.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class HuntActivity$HuntFragment_ViewBinding implements Unbinder {
  private HuntActivity.HuntFragment target;

  private View view2131230867;

  /**
   * There is only this two-argument constructor, since a fragment has no window of its own; source
   * is the view inflated in onCreateView.
   */
  @UiThread
  public HuntActivity$HuntFragment_ViewBinding(final HuntActivity.HuntFragment target,
      View source) {
    this.target = target;

    View view;
    target.mImageIconTreasure = Utils.findRequiredViewAsType(source, R.id.hunt_icon_treasure, "field 'mImageIconTreasure'", ImageView.class);
    target.mImageIconTreasureLayout = Utils.findRequiredViewAsType(source, R.id.hunt_icon_treasure_layout, "field 'mImageIconTreasureLayout'", RelativeLayout.class);
    target.mRadar = Utils.findRequiredViewAsType(source, R.id.hunt_back_radar, "field 'mRadar'", ImageView.class);
    // The button is kept in a field so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.hunt_button, "field 'mButton' and method 'onClickQuit'");
    target.mButton = view;
    view2131230867 = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so one quick double tap calls
    // onClickQuit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuit(p0);
      }
    });
    target.mPosition = Utils.findRequiredViewAsType(source, R.id.hunt_position_text, "field 'mPosition'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuntActivity.HuntFragment target = this.target;
    // Clearing target first makes a second unbind throw here rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageIconTreasure = null;
    target.mImageIconTreasureLayout = null;
    target.mRadar = null;
    target.mButton = null;
    target.mPosition = null;

    view2131230867.setOnClickListener(null);
    view2131230867 = null;
  }
}

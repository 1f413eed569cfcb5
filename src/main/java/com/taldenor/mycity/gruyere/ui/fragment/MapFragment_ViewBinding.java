/*
 * Binds MapFragment's views for ButterKnife. The constructor finds each required view in the
 * inflated layout by id, stores it in the fragment's field and sets click listeners that call
 * onLeftClick, onRightClick and onClickBottomActionAR. The clicked views are also kept here so
 * that unbind can clear their listeners after nulling the fragment's fields.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class MapFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MapFragment target;

  private View leftView;
  private View rightView;

  private View arView;

  @UiThread
  public MapFragment_ViewBinding(MapFragment target, View source) {
    this.target = target;

    View view;
    // A missing or mistyped view fails here with a message naming the field, instead of surfacing
    // later as a null.
    target.mLayoutNear = Utils.findRequiredViewAsType(source, R.id.layout_poi_near, "field 'mLayoutNear'", LinearLayout.class);
    target.mTitlePoiActive = Utils.findRequiredViewAsType(source, R.id.bottombar_action_poi_text, "field 'mTitlePoiActive'", TextView.class);
    target.mBottomLocate = Utils.findRequiredViewAsType(source, R.id.bottombar_action_locate, "field 'mBottomLocate'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bottombar_action_poi_left, "field 'mBottomLeft' and method 'onLeftClick'");
    target.mBottomLeft = Utils.castView(view, R.id.bottombar_action_poi_left, "field 'mBottomLeft'", ImageView.class);
    leftView = view;
    // Taps pass through a debouncing listener before they reach the fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottombar_action_poi_right, "field 'mBottomRight' and method 'onRightClick'");
    target.mBottomRight = Utils.castView(view, R.id.bottombar_action_poi_right, "field 'mBottomRight'", ImageView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClick(p0);
      }
    });
    target.mIconNear = Utils.findRequiredViewAsType(source, R.id.bottombar_action_poi, "field 'mIconNear'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bottombar_action_ar, "method 'onClickBottomActionAR'");
    arView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBottomActionAR(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutNear = null;
    target.mTitlePoiActive = null;
    target.mBottomLocate = null;
    target.mBottomLeft = null;
    target.mBottomRight = null;
    target.mIconNear = null;

    // Listeners are removed so the views no longer hold the binding and its target.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
    arView.setOnClickListener(null);
    arView = null;
  }
}

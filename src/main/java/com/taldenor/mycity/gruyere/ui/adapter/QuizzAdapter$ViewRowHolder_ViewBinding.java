/*
 * Wires the four views of a QuizzAdapter.ViewRowHolder from a row inflated with the generic
 * layout. Title, info text, image and action icon are found by id, cast to their types and stored
 * in the holder. unbind sets each field back to null and forgets the holder, so a second call
 * throws IllegalStateException.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class QuizzAdapter$ViewRowHolder_ViewBinding implements Unbinder {
  private QuizzAdapter.ViewRowHolder target;

  @UiThread
  public QuizzAdapter$ViewRowHolder_ViewBinding(QuizzAdapter.ViewRowHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type makes the binding fail
    // here rather than later.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.lr_generic_title, "field 'mTitle'", TextView.class);
    target.mInfos = Utils.findRequiredViewAsType(source, R.id.lr_generic_info, "field 'mInfos'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.lr_generic_image, "field 'mImage'", ImageView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.lr_generic_action_icon, "field 'mArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizzAdapter.ViewRowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mInfos = null;
    target.mImage = null;
    target.mArrow = null;
  }
}

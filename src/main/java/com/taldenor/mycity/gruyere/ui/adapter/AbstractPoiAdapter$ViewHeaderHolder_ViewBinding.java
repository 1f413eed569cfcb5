/*
 * Binds the header holder's title field to the lr_header_title TextView inside the given view, and
 * clears that field again on unbind so the holder stops referencing the view.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class AbstractPoiAdapter$ViewHeaderHolder_ViewBinding implements Unbinder {
  private AbstractPoiAdapter.ViewHeaderHolder target;

  @UiThread
  public AbstractPoiAdapter$ViewHeaderHolder_ViewBinding(AbstractPoiAdapter.ViewHeaderHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.lr_header_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractPoiAdapter.ViewHeaderHolder target = this.target;
    // The first unbind sets target to null, so calling unbind a second time throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}

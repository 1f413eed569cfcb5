/*
 * Binds the row holder's title and info fields to the lr_generic_title and lr_generic_info
 * TextViews in a row view, and nulls both fields on unbind.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class AbstractPoiAdapter$ViewRowHolder_ViewBinding implements Unbinder {
  private AbstractPoiAdapter.ViewRowHolder target;

  @UiThread
  public AbstractPoiAdapter$ViewRowHolder_ViewBinding(AbstractPoiAdapter.ViewRowHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from source or is not a TextView, so any
    // layout bound through this holder must contain both ids.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.lr_generic_title, "field 'mTitle'", TextView.class);
    target.mInfos = Utils.findRequiredViewAsType(source, R.id.lr_generic_info, "field 'mInfos'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractPoiAdapter.ViewRowHolder target = this.target;
    // Only one unbind is allowed per binding, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mInfos = null;
  }
}

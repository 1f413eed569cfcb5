/*
 * Binds and releases the title view of a QuizzAdapter.ViewHeaderHolder. The constructor looks up
 * lr_header_title in the given view and stores it in the holder, and unbind clears it. A second
 * unbind throws IllegalStateException, because the first one drops the target.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class QuizzAdapter$ViewHeaderHolder_ViewBinding implements Unbinder {
  private QuizzAdapter.ViewHeaderHolder target;

  @UiThread
  public QuizzAdapter$ViewHeaderHolder_ViewBinding(QuizzAdapter.ViewHeaderHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.lr_header_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizzAdapter.ViewHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}

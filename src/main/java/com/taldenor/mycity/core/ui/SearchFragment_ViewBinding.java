/*
 * Sets SearchFragment's three view fields from the root view by id, failing if any view is missing
 * or has the wrong type, and sets them back to null on unbind.
 */
package com.taldenor.mycity.core.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, android.R.id.edit, "field 'mEditText'", EditText.class);
    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ListView.class);
    target.mProgress = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mList = null;
    target.mProgress = null;
  }
}

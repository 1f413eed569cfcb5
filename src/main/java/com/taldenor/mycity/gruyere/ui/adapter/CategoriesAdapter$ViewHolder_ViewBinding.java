/*
 * Binds the category holder's image, title, info and action-icon fields to the four generic-row
 * views by id, and nulls all four on unbind so the holder releases the row.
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

public class CategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoriesAdapter.ViewHolder target;

  @UiThread
  public CategoriesAdapter$ViewHolder_ViewBinding(CategoriesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.lr_generic_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.lr_generic_title, "field 'title'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.lr_generic_info, "field 'info'", TextView.class);
    // Every lookup is required, so a layout missing lr_generic_action_icon fails here even in
    // modes that never use the icon.
    target.icon = Utils.findRequiredViewAsType(source, R.id.lr_generic_action_icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesAdapter.ViewHolder target = this.target;
    // The binding can be released once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.info = null;
    target.icon = null;
  }
}

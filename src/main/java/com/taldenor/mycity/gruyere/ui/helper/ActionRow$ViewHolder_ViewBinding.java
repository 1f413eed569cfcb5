/*
 * Fills an ActionRow.ViewHolder's icon and label fields with views found by id under a source
 * view, and clears them on unbind. The constructor binds, and a second unbind throws
 * IllegalStateException.
 */
package com.taldenor.mycity.gruyere.ui.helper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;

public class ActionRow$ViewHolder_ViewBinding implements Unbinder {
  private ActionRow.ViewHolder target;

  @UiThread
  public ActionRow$ViewHolder_ViewBinding(ActionRow.ViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.actionrow_icon, "field 'icon'", ImageView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.actionrow_label, "field 'label'", FixedLineTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionRow.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.label = null;
  }
}

/*
 * Wires the quiz item fragment's views to its fields and routes clicks on the bottom button to the
 * fragment's onClickButton, then undoes both on unbind. The constructor finds each view in the
 * inflated source by id and casts it to the field's type, so a missing or wrongly typed view fails
 * while binding rather than later. unbind may run at most once, and after it every bound field of
 * the fragment is null again.
 */
package com.taldenor.mycity.gruyere.ui;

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

public class QuizzItemActivity$QuizzItemFragment_ViewBinding implements Unbinder {
  private QuizzItemActivity.QuizzItemFragment target;

  /**
   * Keeps the bottom button so unbind can still remove its click listener after the fragment's own
   * mButton reference has been cleared.
   */
  private View view7f0800f7;

  @UiThread
  public QuizzItemActivity$QuizzItemFragment_ViewBinding(final QuizzItemActivity.QuizzItemFragment target,
      View source) {
    this.target = target;

    View view;
    target.mImage = Utils.findRequiredViewAsType(source, R.id.quizzitem_image, "field 'mImage'", ImageView.class);
    target.mTitre = Utils.findRequiredViewAsType(source, R.id.quizzitem_titre, "field 'mTitre'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.quizzitem_description, "field 'mDescription'", TextView.class);
    target.mIconButton = Utils.findRequiredViewAsType(source, R.id.quizzitem_bottom_bouton_icon, "field 'mIconButton'", ImageView.class);
    target.mTextButton = Utils.findRequiredViewAsType(source, R.id.quizzitem_bottom_bouton_text, "field 'mTextButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quizzitem_bottom_bouton, "field 'mButton' and method 'onClickButton'");
    target.mButton = view;
    view7f0800f7 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap on the bottom
    // button calls onClickButton once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickButton(clicked);
      }
    });
    target.mResponsesLayout = Utils.findRequiredViewAsType(source, R.id.quizzitem_responses, "field 'mResponsesLayout'", LinearLayout.class);
    target.mPlayerImage = Utils.findRequiredViewAsType(source, R.id.quizzitem_player_image, "field 'mPlayerImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizzItemActivity.QuizzItemFragment target = this.target;
    // A second unbind call fails here instead of clearing fields on a fragment this binding no
    // longer owns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitre = null;
    target.mDescription = null;
    target.mIconButton = null;
    target.mTextButton = null;
    target.mButton = null;
    target.mResponsesLayout = null;
    target.mPlayerImage = null;

    // Removing the listener drops the anonymous class, which holds the fragment as target.
    view7f0800f7.setOnClickListener(null);
    view7f0800f7 = null;
  }
}

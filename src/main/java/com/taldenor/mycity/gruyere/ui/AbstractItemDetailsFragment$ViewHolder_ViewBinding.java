/*
 * Binds the fourteen view fields of AbstractItemDetailsFragment.ViewHolder from a source view by
 * resource id and clears them again on unbind. Each lookup is required and type-checked, so a
 * layout missing an id or holding a view of another class fails at bind time rather than later.
 * Adding or removing a bound field in ViewHolder needs matching lines in both the constructor and
 * unbind.
 */
package com.taldenor.mycity.gruyere.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldenor.mycity.gruyere.R;
import com.viewpagerindicator.CirclePageIndicator;

public class AbstractItemDetailsFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set while bound; unbind nulls it to mark the bindings as cleared.
   */
  private AbstractItemDetailsFragment.ViewHolder target;

  @UiThread
  public AbstractItemDetailsFragment$ViewHolder_ViewBinding(AbstractItemDetailsFragment.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class. The
    // quoted text names the field in that error.
    target.header = Utils.findRequiredViewAsType(source, R.id.itemdetails_header, "field 'header'", RelativeLayout.class);
    target.favoriteAction = Utils.findRequiredViewAsType(source, R.id.itemdetails_favorite_action, "field 'favoriteAction'", LinearLayoutCompat.class);
    target.favoriteIcon = Utils.findRequiredViewAsType(source, R.id.itemdetails_favorite_icon, "field 'favoriteIcon'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.itemdetails_image_pager, "field 'viewPager'", ViewPager.class);
    target.sliderIndicator = Utils.findRequiredViewAsType(source, R.id.itemdetails_image_indicator, "field 'sliderIndicator'", CirclePageIndicator.class);
    target.wrapperWalkDetails = Utils.findRequiredViewAsType(source, R.id.visit_wrapper_walk_details, "field 'wrapperWalkDetails'", LinearLayout.class);
    target.wrapperIntents = Utils.findRequiredViewAsType(source, R.id.poi_wrapper_intents, "field 'wrapperIntents'", LinearLayout.class);
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.poi_phone, "field 'phoneText'", TextView.class);
    target.websiteText = Utils.findRequiredViewAsType(source, R.id.poi_website, "field 'websiteText'", TextView.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.poi_email, "field 'emailText'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.itemdetails_title, "field 'title'", TextView.class);
    target.lead = Utils.findRequiredViewAsType(source, R.id.poi_lead, "field 'lead'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.itemdetails_content, "field 'content'", TextView.class);
    target.stickyFooter = Utils.findRequiredViewAsType(source, R.id.itemdetails_sticky_footer, "field 'stickyFooter'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractItemDetailsFragment.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached first, so the binding is marked cleared before any field is touched.
    this.target = null;

    // Nulling every field lets the holder outlive its views without keeping the view hierarchy
    // reachable.
    target.header = null;
    target.favoriteAction = null;
    target.favoriteIcon = null;
    target.viewPager = null;
    target.sliderIndicator = null;
    target.wrapperWalkDetails = null;
    target.wrapperIntents = null;
    target.phoneText = null;
    target.websiteText = null;
    target.emailText = null;
    target.title = null;
    target.lead = null;
    target.content = null;
    target.stickyFooter = null;
  }
}

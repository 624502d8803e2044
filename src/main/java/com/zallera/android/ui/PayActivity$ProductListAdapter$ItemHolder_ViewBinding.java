/*
 * Butter Knife view binding for one product row holder. The constructor looks up five views by id
 * inside the row's view and stores each in the matching holder field. findRequiredViewAsType fails
 * with an error naming the field when a view is missing or has another type, so the row layout
 * must contain all five ids, and unbind clears the same five fields.
 */
package com.zallera.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallera.android.R;

public class PayActivity$ProductListAdapter$ItemHolder_ViewBinding implements Unbinder {
  private PayActivity.ProductListAdapter.ItemHolder target;

  @UiThread
  public PayActivity$ProductListAdapter$ItemHolder_ViewBinding(
      PayActivity.ProductListAdapter.ItemHolder target, View source) {
    this.target = target;

    target._product_layout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field '_product_layout'", RelativeLayout.class);
    target._checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field '_checkbox'", ImageView.class);
    target._name = Utils.findRequiredViewAsType(source, R.id.name, "field '_name'", TextView.class);
    target._desc = Utils.findRequiredViewAsType(source, R.id.desc, "field '_desc'", TextView.class);
    target._icon = Utils.findRequiredViewAsType(source, R.id.icon, "field '_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity.ProductListAdapter.ItemHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._product_layout = null;
    target._checkbox = null;
    target._name = null;
    target._desc = null;
    target._icon = null;
  }
}

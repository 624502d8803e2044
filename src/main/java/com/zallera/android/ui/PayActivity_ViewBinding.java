/*
 * Butter Knife view binding for the pay screen. It assigns five views from the layout into the
 * activity's fields and wires the back and payment views to onClickBack and onClickPay. The
 * clickable views are kept in fields only so that unbind can detach their listeners and drop the
 * references, after which a second unbind throws.
 */
package com.zallera.android.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallera.android.R;
import com.zallera.android.ui.view.XGeneralPageIndicator;
import com.zallera.android.ui.view.XLoopViewPager;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  private View backLayoutView;
  private View paymentView;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._product_list = Utils.findRequiredViewAsType(source, R.id.product_list, "field '_product_list'", RecyclerView.class);
    target._caution = Utils.findRequiredViewAsType(source, R.id.caution, "field '_caution'", TextView.class);
    target._banner_pager = Utils.findRequiredViewAsType(source, R.id.banner_pager, "field '_banner_pager'", XLoopViewPager.class);
    target._banner_navigation = Utils.findRequiredViewAsType(source, R.id.banner_navigation, "field '_banner_navigation'", XGeneralPageIndicator.class);
    view = Utils.findRequiredView(source, R.id.back_layout, "method 'onClickBack'");
    backLayoutView = view;
    // DebouncingOnClickListener swallows clicks that arrive before it re-enables itself after
    // handling one, so rapid repeated taps do not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.payment, "method 'onClickPay'");
    paymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._title = null;
    target._product_list = null;
    target._caution = null;
    target._banner_pager = null;
    target._banner_navigation = null;

    // The listeners are removed before the fields are nulled, so the views no longer hold
    // callbacks that reach the activity.
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    paymentView.setOnClickListener(null);
    paymentView = null;
  }
}

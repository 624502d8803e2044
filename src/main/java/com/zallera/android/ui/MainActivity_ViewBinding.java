/*
 * Binds MainActivity's views and click handlers. The constructor finds each required view under
 * the given root, which is the window's decor view by default, assigns the typed views to the
 * activity's fields, and routes clicks on the action and ticketing views to onClickAction and
 * onClickTicketing. unbind clears those fields and detaches both listeners, and a second call
 * throws.
 */
package com.zallera.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.zallera.android.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the click listeners it set.
   */
  private View actionView;

  private View ticketingView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target._navigation_view = Utils.findRequiredViewAsType(source, R.id.nv_main_navigation_root, "field '_navigation_view'", NavigationView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._home_logo = Utils.findRequiredViewAsType(source, R.id.logo, "field '_home_logo'", ImageView.class);
    target._progress = Utils.findRequiredViewAsType(source, R.id.progress, "field '_progress'", ProgressBar.class);
    target._vpn_state = Utils.findRequiredViewAsType(source, R.id.vpn_state, "field '_vpn_state'", TextView.class);
    target._expire_date = Utils.findRequiredViewAsType(source, R.id.expire_date, "field '_expire_date'", TextView.class);
    // The view is looked up once and then cast, because it serves both as the _actionBtn field and
    // as a click target; the description string is used in the error if the view is missing.
    view = Utils.findRequiredView(source, R.id.action, "field '_actionBtn' and method 'onClickAction'");
    target._actionBtn = Utils.castView(view, R.id.action, "field '_actionBtn'", Button.class);
    actionView = view;
    // Butter Knife's debouncing listener drops further clicks until its posted reset runs, so a
    // quick double tap calls onClickAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAction();
      }
    });
    target._process_notice = Utils.findRequiredViewAsType(source, R.id.process_notice, "field '_process_notice'", TextView.class);
    // The ticketing view gets only a click handler and no field.
    view = Utils.findRequiredView(source, R.id.ticketing, "method 'onClickTicketing'");
    ticketingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketing();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._navigation_view = null;
    target._toolbar = null;
    target._home_logo = null;
    target._progress = null;
    target._vpn_state = null;
    target._expire_date = null;
    target._actionBtn = null;
    target._process_notice = null;

    // Listeners are removed so the views no longer call into the unbound activity.
    actionView.setOnClickListener(null);
    actionView = null;
    ticketingView.setOnClickListener(null);
    ticketingView = null;
  }
}

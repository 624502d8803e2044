/*
 * Wires VpnMainFragment to its layout. The constructor looks up each required view by id, stores
 * it in the fragment's fields, and attaches debounced click listeners that call onClickAction and
 * onClickTicketing. unbind reverses all of this.
 */
package com.zallera.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallera.android.R;

public class VpnMainFragment_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can clear the fragment's fields; null once unbound.
   */
  private VpnMainFragment target;

  private View actionView;

  private View ticketingView;

  @UiThread
  public VpnMainFragment_ViewBinding(final VpnMainFragment target, View source) {
    this.target = target;

    target._home_logo = Utils.findRequiredViewAsType(source, R.id.logo, "field '_home_logo'", ImageView.class);
    target._progress = Utils.findRequiredViewAsType(source, R.id.progress, "field '_progress'", ProgressBar.class);
    target._vpn_state = Utils.findRequiredViewAsType(source, R.id.vpn_state, "field '_vpn_state'", TextView.class);
    View view;
    // One view serves as both the field and the click source; it is kept in actionView so unbind
    // can remove its listener.
    view = Utils.findRequiredView(source, R.id.action, "field '_actionBtn' and method 'onClickAction'");
    target._actionBtn = Utils.castView(view, R.id.action, "field '_actionBtn'", Button.class);
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.ticketing, "field '_ticketing' and method 'onClickTicketing'");
    target._ticketing = Utils.castView(view, R.id.ticketing, "field '_ticketing'", Button.class);
    ticketingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTicketing();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VpnMainFragment target = this.target;
    // Binding can be cleared only once; the next line nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._home_logo = null;
    target._progress = null;
    target._vpn_state = null;
    target._actionBtn = null;
    target._ticketing = null;

    // Removing the listeners drops their references to the fragment.
    actionView.setOnClickListener(null);
    actionView = null;
    ticketingView.setOnClickListener(null);
    ticketingView = null;
  }
}

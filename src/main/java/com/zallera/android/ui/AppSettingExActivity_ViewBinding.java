/*
 * Connects AppSettingExActivity's annotated fields to views found by ID under a root view and
 * routes the back, save and cancel clicks to its handlers. The constructor does all lookups up
 * front, and unbind later nulls the fields and removes the click listeners. A binding can be
 * cleared only once.
 */
package com.zallera.android.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.zallera.android.R;
import com.zallera.android.ui.widget.TextInputLayoutHelper;

public class AppSettingExActivity_ViewBinding implements Unbinder {
  private AppSettingExActivity target;

  /**
   * Kept so unbind can remove the click listeners it attached.
   */
  private View backLayoutView;
  private View saveView;
  private View cancelView;

  @UiThread
  public AppSettingExActivity_ViewBinding(AppSettingExActivity _target) {
    // With no root given, lookups start from the window's decor view, which covers the whole
    // activity layout.
    this(_target, _target.getWindow().getDecorView());
  }

  @UiThread
  public AppSettingExActivity_ViewBinding(final AppSettingExActivity _target, View source) {
    target = _target;

    View view;
    // Required lookups fail with an error naming the field when the ID is missing or the view has
    // another type.
    _target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    _target._selectSelectedAppsHandling = Utils.findRequiredViewAsType(source, R.id.apps_handling, "field '_selectSelectedAppsHandling'", Spinner.class);
    _target._select_applications_layout = Utils.findRequiredViewAsType(source, R.id.select_applications, "field '_select_applications_layout'", RelativeLayout.class);
    _target._nat_keepalibe_wrap = Utils.findRequiredViewAsType(source, R.id.nat_keepalive_wrap, "field '_nat_keepalibe_wrap'", TextInputLayoutHelper.class);
    _target._nat_keepalive = Utils.findRequiredViewAsType(source, R.id.nat_keepalive, "field '_nat_keepalive'", TextInputEditText.class);
    _target._cert_req = Utils.findRequiredViewAsType(source, R.id.cert_req, "field '_cert_req'", Switch.class);
    _target._use_ocsp = Utils.findRequiredViewAsType(source, R.id.use_ocsp, "field '_use_ocsp'", Switch.class);
    view = Utils.findRequiredView(source, R.id.back_layout, "method 'onClickBack'");
    backLayoutView = view;
    // The debouncing listener ignores rapid repeat taps, so Save cannot run twice from a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        _target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        _target.onSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        _target.onCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSettingExActivity _target = target;
    // A second call throws, since target is null after the first.
    if (_target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first so that any later call hits the check above.
    target = null;

    _target._title = null;
    _target._selectSelectedAppsHandling = null;
    _target._select_applications_layout = null;
    _target._nat_keepalibe_wrap = null;
    _target._nat_keepalive = null;
    _target._cert_req = null;
    _target._use_ocsp = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

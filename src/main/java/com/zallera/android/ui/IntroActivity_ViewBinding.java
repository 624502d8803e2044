/*
 * Binds IntroActivity's views: the constructor finds the required ImageView with id logo under the
 * given root, which is the window's decor view by default, and stores it in _home_logo, and unbind
 * clears it.
 */
package com.zallera.android.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallera.android.R;

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target, View source) {
    this.target = target;

    target._home_logo = Utils.findRequiredViewAsType(source, R.id.logo, "field '_home_logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._home_logo = null;
  }
}

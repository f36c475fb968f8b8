/*
 * Attaches OpenBikeActivity's tvState and tvGprsHint fields to the views with those ids under the
 * given root. findRequiredViewAsType fails when a view is missing or has another type, and unbind
 * nulls both fields.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class OpenBikeActivity_ViewBinding implements Unbinder {
  private OpenBikeActivity target;

  @UiThread
  public OpenBikeActivity_ViewBinding(OpenBikeActivity target, View source) {
    this.target = target;

    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    target.tvGprsHint = Utils.findRequiredViewAsType(source, R.id.tvGprsHint, "field 'tvGprsHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenBikeActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvState = null;
    target.tvGprsHint = null;
  }
}

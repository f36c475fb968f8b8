/*
 * Connects LoginActivity's annotated fields to views found under the given root and sends clicks
 * on the login, code, clause, Facebook and Wechat views to its onClick, each through a
 * DebouncingOnClickListener. The constructor runs on the UI thread before the fields are used, and
 * unbind undoes both the field assignments and the listeners, and may be called only once.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already cleared.
   */
  private LoginActivity activity;

  /**
   * The clicked views are kept only so that unbind can remove their listeners.
   */
  private View btnLoginView;

  private View btnCodeView;

  private View tvCauseView;

  private View tvFacebookView;

  private View tvWxView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.activity = target;

    // The required lookups throw when the layout lacks the id or the view has another type, and
    // the quoted text names the field or method in that error.
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.etPwd, "field 'etPwd'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cbCause = Utils.findRequiredViewAsType(source, R.id.cbCause, "field 'cbCause'", AppCompatCheckBox.class);
    // The view with id btnCode fills the field tvCode and is cast to TextView.
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'tvCode' and method 'onClick'");
    target.tvCode = Utils.castView(view, R.id.btnCode, "field 'tvCode'", TextView.class);
    btnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The clause, Facebook and Wechat views get a click listener only, with no field.
    view = Utils.findRequiredView(source, R.id.tvCause, "method 'onClick'");
    tvCauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFacebook, "method 'onClick'");
    tvFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvWx, "method 'onClick'");
    tvWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.activity;
    // A second unbind fails here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.etName = null;
    target.etPwd = null;
    target.btnLogin = null;
    target.cbCause = null;
    target.tvCode = null;

    // Removing the listeners drops the references that lead from the views back to the activity.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    tvCauseView.setOnClickListener(null);
    tvCauseView = null;
    tvFacebookView.setOnClickListener(null);
    tvFacebookView = null;
    tvWxView.setOnClickListener(null);
    tvWxView = null;
  }
}

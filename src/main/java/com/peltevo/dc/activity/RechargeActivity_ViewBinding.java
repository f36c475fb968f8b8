/*
 * Binds RechargeActivity's views from the inflated layout and wires its clicks. Each field is
 * looked up by id and must exist with the expected type for the Utils lookup to succeed.
 * btnRecharge, layPay and tvCause pass their taps to target.onClick through debouncing listeners.
 * unbind reverses this once, clearing the fields and detaching the listeners.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View viewBtnRecharge;

  private View viewLayPay;

  private View viewTvCause;

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
    this.target = target;

    View view;
    target.etMoney = Utils.findRequiredViewAsType(source, R.id.etMoney, "field 'etMoney'", EditText.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mGridView'", GridView.class);
    target.ivPay = Utils.findRequiredViewAsType(source, R.id.ivPay, "field 'ivPay'", ImageView.class);
    target.tvPay = Utils.findRequiredViewAsType(source, R.id.tvPay, "field 'tvPay'", TextView.class);
    // btnRecharge is both a field and a click source, so it is found once and then cast to
    // TextView for tvRecharge.
    view = Utils.findRequiredView(source, R.id.btnRecharge, "field 'tvRecharge' and method 'onClick'");
    target.tvRecharge = Utils.castView(view, R.id.btnRecharge, "field 'tvRecharge'", TextView.class);
    viewBtnRecharge = view;
    // DebouncingOnClickListener ignores a repeat tap that arrives before the previous one has been
    // handled, so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cbCause = Utils.findRequiredViewAsType(source, R.id.cbCause, "field 'cbCause'", AppCompatCheckBox.class);
    view = Utils.findRequiredView(source, R.id.layPay, "method 'onClick'");
    viewLayPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCause, "method 'onClick'");
    viewTvCause = view;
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
    RechargeActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMoney = null;
    target.mGridView = null;
    target.ivPay = null;
    target.tvPay = null;
    target.tvRecharge = null;
    target.cbCause = null;

    viewBtnRecharge.setOnClickListener(null);
    viewBtnRecharge = null;
    viewLayPay.setOnClickListener(null);
    viewLayPay = null;
    viewTvCause.setOnClickListener(null);
    viewTvCause = null;
  }
}

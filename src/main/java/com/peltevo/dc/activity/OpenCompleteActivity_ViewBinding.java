/*
 * Attaches OpenCompleteActivity's seven view fields to their ids under the given root and routes
 * clicks on the share, detail and feedback views to its onClick. Each clickable view is looked up
 * once and cast to its field type. It gets a DebouncingOnClickListener and is kept in a field so
 * unbind can later remove that listener. unbind clears the target fields and then the listeners,
 * and a second call throws because the target is already null.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class OpenCompleteActivity_ViewBinding implements Unbinder {
  private OpenCompleteActivity target;
  private View shareView;
  private View detailView;
  private View feedbackView;

  @UiThread
  public OpenCompleteActivity_ViewBinding(final OpenCompleteActivity target, View source) {
    this.target = target;

    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tvMoney, "field 'tvMoney'", TextView.class);
    target.tvProcess = Utils.findRequiredViewAsType(source, R.id.tvProcess, "field 'tvProcess'", TextView.class);
    target.ivOption = Utils.findRequiredViewAsType(source, R.id.ivOption, "field 'ivOption'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    // The description names both the field and the method so a missing view reports both uses.
    View shareView = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClick'");
    target.btnShare = Utils.castView(shareView, R.id.btnShare, "field 'btnShare'", Button.class);
    this.shareView = shareView;
      // The debouncing listener filters rapid repeated clicks before doClick forwards the view to
      // the activity.
      shareView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View detailView = Utils.findRequiredView(source, R.id.btnDetail, "field 'btnDetail' and method 'onClick'");
    target.btnDetail = Utils.castView(detailView, R.id.btnDetail, "field 'btnDetail'", Button.class);
    this.detailView = detailView;
      detailView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View feedbackView = Utils.findRequiredView(source, R.id.tvFeedback, "field 'tvFeedback' and method 'onClick'");
    target.tvFeedback = Utils.castView(feedbackView, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    this.feedbackView = feedbackView;
      feedbackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenCompleteActivity target = this.target;
    // Throws when unbind runs twice, since the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMoney = null;
    target.tvProcess = null;
    target.ivOption = null;
    target.tvState = null;
    target.btnShare = null;
    target.btnDetail = null;
    target.tvFeedback = null;

    // Removing the listeners stops the views from calling back into the unbound activity.
    shareView.setOnClickListener(null);
    shareView = null;
    detailView.setOnClickListener(null);
    detailView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}

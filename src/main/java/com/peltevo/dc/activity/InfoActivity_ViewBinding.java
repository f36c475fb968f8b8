/*
 * Connects InfoActivity to its layout. The constructor finds each required view in source, stores
 * the five display views in the activity's fields, and routes clicks on the nickname row and the
 * change-head image to InfoActivity.onClick. unbind reverses this by clearing those fields and
 * both listeners, and it may run only once.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltevo.dc.R;
import com.peltevo.dc.widget.CircleImageView;

public class InfoActivity_ViewBinding implements Unbinder {
	private InfoActivity target;

	private View layNickView;
	private View changeHeadView;

	@UiThread
	public InfoActivity_ViewBinding(final InfoActivity target, View source) {
		this.target = target;

		// A missing view, or one of the wrong type, throws an exception whose message uses the
		// given field description.
		target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
		target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
		target.tvNick = Utils.findRequiredViewAsType(source, R.id.tvNick, "field 'tvNick'", TextView.class);
		target.tvCardNo = Utils.findRequiredViewAsType(source, R.id.tvCardNo, "field 'tvCardNo'", TextView.class);
		target.cvHead = Utils.findRequiredViewAsType(source, R.id.cvHead, "field 'cvHead'", CircleImageView.class);
		layNickView = Utils.findRequiredView(source, R.id.layNick, "method 'onClick'");
		// The debouncing listener filters rapid repeated clicks before forwarding to
		// target.onClick.
		layNickView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		changeHeadView = Utils.findRequiredView(source, R.id.ivChangeHead, "method 'onClick'");
		changeHeadView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		InfoActivity target = this.target;
		// A second unbind fails here, because the first one set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvName = null;
		target.tvAccount = null;
		target.tvNick = null;
		target.tvCardNo = null;
		target.cvHead = null;

		layNickView.setOnClickListener(null);
		layNickView = null;
		changeHeadView.setOnClickListener(null);
		changeHeadView = null;
	}
}

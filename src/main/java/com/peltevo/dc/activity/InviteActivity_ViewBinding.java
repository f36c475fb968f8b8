/*
 * Attaches InviteActivity's click handling to its layout. The Facebook and WeChat share views are
 * looked up as required views in source, and both forward debounced clicks to
 * InviteActivity.onClick, whose view-id switch tells them apart. unbind removes both listeners,
 * drops the references and throws IllegalStateException on a second call.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class InviteActivity_ViewBinding implements Unbinder {
	private InviteActivity target;

	private View facebookView;
	private View wxView;

	@UiThread
	public InviteActivity_ViewBinding(final InviteActivity target, View source) {
		this.target = target;

		// A missing view throws here at bind time, not later on a click.
		facebookView = Utils.findRequiredView(source, R.id.tvFacebook, "method 'onClick'");
		facebookView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		wxView = Utils.findRequiredView(source, R.id.tvWx, "method 'onClick'");
		wxView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		InviteActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		facebookView.setOnClickListener(null);
		facebookView = null;
		wxView.setOnClickListener(null);
		wxView = null;
	}
}

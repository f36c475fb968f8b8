/*
 * Looks up each bound view by id, casts it to its field's type and stores it in the activity, then
 * attaches click listeners that forward to the activity's onClick. A missing view fails inside
 * Utils, with the quoted description naming the field or method. unbind works once: it nulls the
 * fields, detaches the listeners and forgets the target, and a second call throws.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltevo.dc.R;
import com.peltevo.dc.widget.MarqueeTextView;

/**
 * Wires AuthActivity's bound fields and click handlers to the views in source. unbind() undoes both.
 */
public class AuthActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; this is how a repeated unbind is detected.
     */
    private AuthActivity target;

    /**
     * Kept so that unbind can remove the click listeners again.
     */
    private View headView;
	private View nationView;
	private View cardView;

	private View closeView;

    @UiThread
    public AuthActivity_ViewBinding(final AuthActivity target, View source) {

        this.target = target;

		target.layMarquee = Utils.findRequiredViewAsType(source, R.id.layMarquee, "field 'layMarquee'", RelativeLayout.class);
		target.tvMarquee = Utils.findRequiredViewAsType(source, R.id.tvMarquee, "field 'tvMarquee'", MarqueeTextView.class);

		headView = Utils.findRequiredView(source, R.id.layHead, "field 'layHead' and method 'onClick'");
		target.layHead = Utils.castView(headView, R.id.layHead, "field 'layHead'", LinearLayout.class);
		// The debouncing listener drops further clicks until it re-enables itself, so a quick
		// double tap reaches onClick once.
		headView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});


		nationView = Utils.findRequiredView(source, R.id.layNation, "field 'layNation' and method 'onClick'");
		target.layNation = Utils.castView(nationView, R.id.layNation, "field 'layNation'", LinearLayout.class);
		nationView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});


		cardView = Utils.findRequiredView(source, R.id.layCard, "field 'layCard' and method 'onClick'");

		target.layCard = Utils.castView(cardView, R.id.layCard, "field 'layCard'", LinearLayout.class);

		cardView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View view) {

				target.onClick(view);
			}
		});

		// The close icon gets a click handler but no field.
		closeView = Utils.findRequiredView(source, R.id.ivClose, "method 'onClick'");

		closeView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View view) {

				target.onClick(view);
			}
		});
    }

    @Override
    @CallSuper
    public void unbind() {

        // Copied first so target can be cleared before the fields are nulled.
        AuthActivity boundTarget = this.target;

        if(boundTarget == null) {

            throw new IllegalStateException("Bindings already cleared.");

        } else {

            this.target = null;

            boundTarget.layMarquee = null;
            boundTarget.tvMarquee = null;

            boundTarget.layHead = null;
            boundTarget.layNation = null;
            boundTarget.layCard = null;

            headView.setOnClickListener(null);
            headView = null;

            nationView.setOnClickListener(null);
            nationView = null;

            cardView.setOnClickListener(null);
            cardView = null;

            closeView.setOnClickListener(null);
            closeView = null;
        }
    }
}

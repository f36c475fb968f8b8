/*
 * Shows a FeedbackBean as a problem text with a checkbox and keeps the bean's checked flag equal
 * to the box's state.
 */
package com.peltevo.dc.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.FeedbackBean;

public class FeedbackHolder extends HolderListAdapter.ItemHolder<FeedbackBean> {

	private CheckBox checkBox;
	private TextView problemView;

	/**
	 * Holds the bean most recently bound. toggleCheck writes to it, so toggleCheck must only be
	 * called after bindData.
	 */
	private FeedbackBean feedback;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_feedback;
	}

	@Override
	public void initView(final View view) {
		checkBox = view.findViewById(R.id.cbFeedback);
		problemView = view.findViewById(R.id.tvFeedback);
	}

	@Override
	public void bindData(final View v, FeedbackBean data) {
		this.feedback = data;
		problemView.setText(feedback.getProblem());
		checkBox.setChecked(feedback.isChecked());
	}


	/**
	 * Flips both the bean and the box from the box's current state, so they stay equal, as
	 * bindData left them.
	 */
	public void toggleCheck() {
		boolean isChecked = checkBox.isChecked();
		feedback.setChecked(!isChecked);
		checkBox.setChecked(!isChecked);
	}

}

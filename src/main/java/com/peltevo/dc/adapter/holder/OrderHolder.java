/*
 * Shows a purchased package: its product and package names, the days left until its end time, and
 * its start and end dates as formatted by CommonUtils. All texts are built from string resources
 * of the Activity stored at construction.
 */
package com.peltevo.dc.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.PackageBean;
import com.peltevo.dc.util.CommonUtils;

public class OrderHolder extends HolderListAdapter.ItemHolder<PackageBean> {
	private Activity activity;

	private TextView productView;
	private TextView nameView;
	private TextView leftView;
	private TextView timeView;

	public OrderHolder(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_order;
	}

	@Override
	public void initView(final View view) {
		productView = view.findViewById(R.id.tvProductName);
		nameView = view.findViewById(R.id.tvName);
		leftView = view.findViewById(R.id.tvLeft);
		timeView = view.findViewById(R.id.tvTime);
		// Marquee scrolling, if the layout enables it, runs only while the view is selected. The
		// product name is therefore selected once here rather than on every bind.
		productView.setSelected(true);
	}

	@Override
	public void bindData(final View view, PackageBean data) {
		productView.setText(data.getProductName());
		nameView.setText(data.getPackageName());
		// package_left receives the result of daysUntil for the end time. package_time below
		// receives the start date and then the end date, in that order.
		leftView.setText(activity.getString(R.string.package_left, CommonUtils.daysUntil(data.getPackageEndTime())));
		timeView.setText(activity.getString(R.string.package_time,
			CommonUtils.formatDotDate(data.getPackageStartTime()),
			CommonUtils.formatDotDate(data.getPackageEndTime()))
		);
	}
}

/*
 * Shows a package's cost and name, and outlines the selected package in green and every other one
 * in gray. It decides which by comparing the selected position with this holder's own position.
 */
package com.peltevo.dc.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.PackageBean;

public class PackageHolder extends HolderListAdapter.ItemHolder<PackageBean> {

	private LinearLayout layout;
	private TextView costView;
	private TextView contentView;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_package;
	}

	@Override
	public void initView(final View view) {
		layout = view.findViewById(R.id.layPackage);
		costView = view.findViewById(R.id.tvCost);
		contentView = view.findViewById(R.id.tvContent);
	}

	@Override
	public void bindData(final View v, PackageBean data) {
		costView.setText(data.getCost());
		contentView.setText(data.getPackageName());
	}

	/**
	 * This runs separately from bindData, which never touches the background. A rebound row
	 * therefore keeps whatever stroke the last selection call gave it.
	 */
	@Override
	public void onItemSelected(PackageBean data, View view, int selectedPosition) {
		if (selectedPosition == getPosition()) {
			layout.setBackgroundResource(R.drawable.shape_stroke_green);
		} else {
			layout.setBackgroundResource(R.drawable.shape_stroke_gray2);
		}
	}
}

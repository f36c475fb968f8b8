/*
 * Reuses the single-text ac_item_string row that StringHolder also uses, setting its one TextView
 * from a StationBean on each bind. It has no selection or click handling of its own.
 */
package com.peltevo.dc.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.base.model.StationBean;

/**
 * Shows only the station name, looked up by id item_string in ac_item_string.
 */
public class StationNameHolder extends HolderListAdapter.ItemHolder<StationBean> {

	private TextView nameView;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_string;
	}

	@Override
	public void initView(final View view) {
		nameView = view.findViewById(R.id.item_string);
	}

	@Override
	public void bindData(final View v, StationBean data) {
		nameView.setText(data.getStationName());
	}
}

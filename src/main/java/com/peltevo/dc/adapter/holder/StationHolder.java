/*
 * Shows a station's name and, for an online station, its number of bikes to rent and of empty
 * slots. An offline station gets a different icon and hides both counts.
 */
package com.peltevo.dc.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.base.model.StationBean;

public class StationHolder extends HolderListAdapter.ItemHolder<StationBean> {
	private Context context;

	private TextView nameView;
	private TextView rentView;
	private TextView emptyView;
	private ImageView iconView;

	public StationHolder(Context context) {
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_station;
	}

	@Override
	public void initView(final View view) {
		iconView = view.findViewById(R.id.ivIcon);
		nameView = view.findViewById(R.id.tvName);
		rentView = view.findViewById(R.id.tvRent);
		emptyView = view.findViewById(R.id.tvEmpty);
	}

	@Override
	public void bindData(final View view, StationBean data) {
		nameView.setText(data.getStationName());

		// Both branches set the icon and the visibility explicitly, because a recycled row may
		// come from a station in the other state.
		if (data.isOnline()) {
			iconView.setBackgroundResource(R.drawable.station_gps);
			rentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			// The counts are filled into format strings through the context stored at
			// construction, so whoever creates this holder must pass a usable context.
			rentView.setText(context.getString(R.string.state_rent_num, data.getBikeNum()));
			emptyView.setText(context.getString(R.string.state_empty_num, data.getEmptyNum()));
		} else {
			iconView.setBackgroundResource(R.drawable.station_gps_offline);
			rentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}
}

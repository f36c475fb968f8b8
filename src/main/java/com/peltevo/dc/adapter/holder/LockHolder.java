/*
 * Shows a lock slot's station number and bike id on a background that marks whether the slot can
 * be rented.
 */
package com.peltevo.dc.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.LockBean;
import com.peltevo.dc.util.CommonUtils;

public class LockHolder extends HolderListAdapter.ItemHolder<LockBean> {

	private TextView lockView;
	private TextView bikeView;
	private RelativeLayout layout;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_lock;
	}

	@Override
	public void initView(final View view) {
		layout = view.findViewById(R.id.layLock);
		lockView = view.findViewById(R.id.tvLock);
		bikeView = view.findViewById(R.id.tvBike);
	}

	@Override
	public void bindData(final View view, LockBean data) {
		String lockId = data.getLockId();
		String bikeId = data.getBikeId();

		// Only a rentable lock whose state string is exactly "1" gets site_bg. equals is called on
		// getLockState, so that value must not be null here.
		if (data.getCanRent() && data.getLockState().equals("1")) {
			layout.setBackgroundResource(R.drawable.site_bg);
		} else {
			layout.setBackgroundResource(R.drawable.site_grey);
		}

		// Only lock ids of exactly 18 characters are shown. Their last two characters, from index
		// 16, fill the lock_station format, so an id ending in "07" supplies 07. Any other id
		// clears the text.
		if (CommonUtils.isNotEmpty(lockId) && lockId.length() == 18) {
			String str = lockId.substring(16);
			lockView.setText(view.getContext().getString(R.string.lock_station, str));
		} else {
			lockView.setText("");
		}

		// The text is set on every bind so that a recycled row never shows the previous item's
		// bike id.
		if (CommonUtils.isNotEmpty(bikeId)) {
			bikeView.setText(bikeId);
		} else {
			bikeView.setText("");
		}
	}
}

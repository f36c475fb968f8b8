/*
 * Shows a charge amount string in an ac_item_charge cell and marks the selected cell.
 * onItemSelected compares the selected position with this holder's own position. The matching cell
 * gets the green stroke and any other cell the gray one, so a cell loses its highlight only when
 * onItemSelected runs for it again.
 */
package com.peltevo.dc.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.widget.SquareLayout;

public class ChargeHolder extends HolderListAdapter.ItemHolder<String> {

	private SquareLayout packageLayout;
	private TextView costView;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_charge;
	}

	@Override
	public void initView(final View view) {
		packageLayout = view.findViewById(R.id.layPackage);
		costView = view.findViewById(R.id.tvCost);
	}

	@Override
	public void bindData(final View v, String data) {
		costView.setText(data);
	}

	@Override
	public void onItemSelected(String data, View view, int selectedPosition) {
		if (selectedPosition == getPosition()) {
			packageLayout.setBackgroundResource(R.drawable.shape_stroke_green);
		} else {
			packageLayout.setBackgroundResource(R.drawable.shape_stroke_gray2);
		}
	}
}

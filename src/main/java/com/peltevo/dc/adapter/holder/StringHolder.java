/*
 * Shows a plain string in the ac_item_string row, with its alignment fixed for each holder
 * instance at construction.
 */
package com.peltevo.dc.adapter.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;

public class StringHolder extends HolderListAdapter.ItemHolder<String> {

	private TextView textView;
	// 0 centers the text, any other value aligns it to the start
	private int gravity = 0;

	public StringHolder(int gravity) {
		this.gravity = gravity;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_string;
	}

	@Override
	public void initView(final View view) {
		textView = view.findViewById(R.id.item_string);
		// Gravity is applied once in initView, not in bindData, because it depends only on the
		// constructor value and never on the item.
		if (gravity == 0) {
			textView.setGravity(Gravity.CENTER);
		} else {
			textView.setGravity(Gravity.START);
		}
	}

	@Override
	public void bindData(final View v, String data) {
		textView.setText(data);
	}
}

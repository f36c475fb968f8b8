/*
 * Binds an AutoModel into the ac_item_auto row. initView looks up the icon and text views once,
 * then bindData sets the icon's background from the model's drawable resource id and the label
 * from its text.
 */
package com.peltevo.dc.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.AutoModel;

public class AutoHolder extends HolderListAdapter.ItemHolder<AutoModel> {

	private TextView text;
	private ImageView icon;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_auto;
	}

	@Override
	public void initView(final View view) {
		icon = view.findViewById(R.id.ivAuto);
		text = view.findViewById(R.id.tvAuto);
	}

	@Override
	public void bindData(final View v, AutoModel data) {
		icon.setBackgroundResource(data.imgId);
		text.setText(data.text);
	}
}

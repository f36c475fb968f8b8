/*
 * Shows one payment method row, chosen by the PayBean's tag, with a checkbox that is ticked only
 * for the selected row.
 */
package com.peltevo.dc.adapter.holder;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.PayBean;

public class PayHolder extends HolderListAdapter.ItemHolder<PayBean> {

	private TextView textView;
	private RelativeLayout layout;
	private AppCompatCheckBox checkBox;

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_pay;
	}

	@Override
	public void initView(final View view) {
		layout = view.findViewById(R.id.layPay);
		textView = view.findViewById(R.id.tvPay);
		checkBox = view.findViewById(R.id.cbPay);
	}

	@Override
	public void bindData(final View v, PayBean data) {
		// The tag picks the background, and only the wx and alipay rows get a text label, while
		// visa and paypal clear the text. A tag matching none of the four changes nothing, so a
		// recycled row keeps its previous item's background and text.
		if ("visa".equals(data.getTag())) {
			layout.setBackgroundResource(R.drawable.visa_bg);
			textView.setText("");
		} else if ("paypal".equals(data.getTag())) {
			layout.setBackgroundResource(R.drawable.paypal_bg);
			textView.setText("");
		} else if ("wx".equals(data.getTag())) {
			layout.setBackgroundResource(R.drawable.wx_bg);
			textView.setText(R.string.recharge_wxpay);
		} else if ("alipay".equals(data.getTag())) {
			layout.setBackgroundResource(R.drawable.ali_bg);
			textView.setText(R.string.recharge_alipay);
		}
	}

	@Override
	public void onItemSelected(PayBean data, View view, int selectedPosition) {
		// The box is checked exactly when the selected position equals this holder's position.
		// Each selection call therefore also unticks any other row it reaches.
		checkBox.setChecked(selectedPosition == getPosition());
	}
}

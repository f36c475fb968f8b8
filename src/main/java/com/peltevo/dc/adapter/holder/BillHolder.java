/*
 * Fills a bill row from a BillBean, turning its payment-state and trade-type codes into labels and
 * formatting its timestamp as a date and a time. The two label arrays are loaded once in the
 * constructor from the context's resources and reused on every bind. initView must run before
 * bindData so that the six text views are set.
 */
package com.peltevo.dc.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.BillBean;
import com.peltevo.dc.util.CommonUtils;

public class BillHolder extends HolderListAdapter.ItemHolder<BillBean> {
	private Context context;

	private TextView lineView;
	private TextView balanceView;
	private TextView stateView;
	private TextView dateView;
	private TextView timeView;
	private TextView classView;
	private String[] tradeTypes;
	private String[] paidTypes;

	public BillHolder(Context context) {
		this.context = context;
		tradeTypes = this.context.getResources().getStringArray(R.array.tradeType);
		paidTypes = this.context.getResources().getStringArray(R.array.paidType);
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_bill;
	}

	@Override
	public void initView(final View view) {
		dateView = view.findViewById(R.id.tvCurDate);
		timeView = view.findViewById(R.id.tvCurTime);
		lineView = view.findViewById(R.id.tvLine);
		stateView = view.findViewById(R.id.tvState);
		balanceView = view.findViewById(R.id.tvBalance);
		classView = view.findViewById(R.id.tvClass);
	}

	@Override
	public void bindData(final View v, BillBean data) {
		// The parsed codes index paidTypes and tradeTypes directly. Those string arrays therefore
		// need an entry for every value parseIntCapped can return with the caps 4 and 9.
		int state = CommonUtils.parseIntCapped(data.getPaid(), 4);
		int type = CommonUtils.parseIntCapped(data.getTradeType(), 9);
		stateView.setText(paidTypes[state]);
		classView.setText(tradeTypes[type]);
		dateView.setText(CommonUtils.formatMonthDay(data.getTimeStamp()));
		timeView.setText(CommonUtils.formatHourMinute(data.getTimeStamp()));
		balanceView.setText(data.getTradeMoney());
	}
}

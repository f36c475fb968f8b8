/*
 * Lists rental records, caching a RecordHolder in each view's tag and filling in the bike number,
 * rent time, duration and amount from each RecordBean.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.beans.RecordBean;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.TimeFormatUtils;

public class RecordAdapter extends SimpleListAdapter<RecordBean> {

    public RecordAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordHolder holder;
        if (view == null) {
            // The row is inflated without a parent, and its child views are looked up once in the
            // RecordHolder constructor.
            view = LayoutInflater.from(activity).inflate(R.layout.ac_item_record, null);
            holder = new RecordHolder(view);
            view.setTag(holder);
        }
        else holder = (RecordHolder) view.getTag();

        // items must have been set through setItems; while it is null getCount is 0, so the list
        // does not ask for rows.
        RecordBean info = items.get(position);
        String startTime = info.getRentTime(), endTime = info.getReturnTime();
        holder.bikeNoView.setText(info.getBikeNo());
        // The rent time is parsed with the default pattern and shown as a relative time.
        holder.startTimeView.setText(TimeFormatUtils.formatTimeAgo(startTime, TimeFormatUtils.defaultPattern));
        // Duration is the number of minutes between rent and return time, as computed by
        // ActionDispatcher, and is inserted into the record_minute string.
        long time = ActionDispatcher.INSTANCE.getMinutesBetween(startTime, endTime);
        holder.costTimeView.setText(activity.getString(R.string.record_minute, time));
        holder.moneyView.setText(activity.getString(R.string.record_money, info.getTradeSum()));
        return view;
    }

    static class RecordHolder {
        TextView startTimeView, costTimeView, bikeNoView, moneyView;

        RecordHolder(View view) {
            startTimeView = view.findViewById(R.id.tv_start_time);
            costTimeView = view.findViewById(R.id.tv_time_cost);
            bikeNoView = view.findViewById(R.id.tv_bike_no);
            moneyView = view.findViewById(R.id.tv_money_cost);
        }
    }
}

/*
 * Feeds bill rows through BillHolder and also supplies sticky section headers. Rows are grouped by
 * the date-or-month label formatted from each item's timestamp.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.holder.BillHolder;
import com.peltevo.dc.beans.BillBean;
import com.peltevo.dc.util.CommonUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BillHeaderAdapter extends HolderListAdapter<BillBean> implements StickyListHeadersAdapter {
    public BillHeaderAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderHolder holder;
        // The header view is recycled through a tag holder, the same way HolderListAdapter.getView
        // recycles rows.
        if (view == null) {
            holder = new HeaderHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ac_header_bill, parent, false);
            holder.headerText = view.findViewById(R.id.tvHeader);
            view.setTag(holder);
        }
        else {
            holder = (HeaderHolder) view.getTag();
        }
        holder.headerText.setText(CommonUtils.formatDateOrMonth(getItem(position).getTimeStamp()));
        return view;
    }

    @Override
    protected ItemHolder<BillBean> createHolder() {
        return new BillHolder(context);
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the hash of the same label shown in getHeaderView, so consecutive items whose
        // labels are equal share one header; two different labels with the same hash would also
        // share one.
        return CommonUtils.formatDateOrMonth(getItem(position).getTimeStamp()).hashCode();
    }

    private class HeaderHolder {
        TextView headerText;
    }
}

package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.PayHolder;
import com.peltevo.dc.beans.PayBean;

import java.util.List;

/**
 * Pay type rows drawn by PayHolder. A null list becomes empty.
 */
public class PayAdapter extends HolderListAdapter<PayBean> {

    public PayAdapter(Activity activity, List<PayBean> payTypes) {
        super(activity, payTypes);
    }

    @Override
    protected ItemHolder<PayBean> createHolder() {
        return new PayHolder();
    }
}

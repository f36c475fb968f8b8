/*
 * Lists FeedbackBean items with a FeedbackHolder per recycled row; the passed list is used
 * directly, and null becomes an empty list.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.FeedbackHolder;
import com.peltevo.dc.beans.FeedbackBean;

import java.util.List;

public class FeedbackBeanAdapter extends HolderListAdapter<FeedbackBean> {
    public FeedbackBeanAdapter(Activity activity, List<FeedbackBean> beans) {
        super(activity, beans);
    }

    @Override
    protected ItemHolder<FeedbackBean> createHolder() {
        return new FeedbackHolder();
    }
}

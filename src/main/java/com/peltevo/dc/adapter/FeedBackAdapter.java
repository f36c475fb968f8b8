/*
 * Lists FeedBack items, giving each new FeedHolder the activity as its context; a null list
 * becomes an empty one.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.FeedHolder;
import com.peltevo.dc.beans.FeedBack;

import java.util.List;

public class FeedBackAdapter extends HolderListAdapter<FeedBack> {
    public FeedBackAdapter(Activity activity, List<FeedBack> feedBacks) {
        super(activity, feedBacks);
    }


    @Override
    protected ItemHolder<FeedBack> createHolder() {
        return new FeedHolder(context);
    }
}

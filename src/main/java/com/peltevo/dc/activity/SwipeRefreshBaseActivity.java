package com.peltevo.dc.activity;

import android.support.v4.widget.SwipeRefreshLayout;

import com.peltevo.dc.R;
import com.peltevo.dc.widget.MultiSwipeRefreshLayout;

/**
 * Base for screens with a pull-to-refresh layout under the id swipeRefresh. A pull calls
 * onRefresh; subclasses reload there and call showRefresh(false) when the reply arrives.
 */
public abstract class SwipeRefreshBaseActivity extends ExActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected MultiSwipeRefreshLayout refreshLayout;

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = findViewById(R.id.swipeRefresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    protected void showRefresh(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onRefresh() {
        showRefresh(true);
    }
}

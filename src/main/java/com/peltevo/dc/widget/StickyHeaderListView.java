/*
 * Adds a load-more footer, started by a tap or by a scroll, to a sticky-header list. init builds
 * the footer row once, hidden, and registers this object as its own scroll listener;
 * setPullLoadEnable shows or hides it. startLoadMore is the single gate for both the footer tap
 * and the idle-scroll check: it sets loadingMore and shows the loading text. Only stopLoadMore
 * clears the flag and restores the hint, so the caller must call it when the next page has arrived
 * or further loads stay blocked.
 */
package com.peltevo.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.dc.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A list with sticky section headers and a load-more footer. The footer shows only while pull-load
 * is enabled; a tap on it, or a scroll that stops at the end, calls onLoadMore once until
 * stopLoadMore.
 */
public class StickyHeaderListView extends StickyListHeadersListView implements AbsListView.OnScrollListener {

    public interface ListViewListener {
        void onLoadMore();
    }

    private ListViewListener listener;
    private TextView footerText;
    private boolean pullLoadEnabled = false;
    private boolean loadingMore = false;

    public StickyHeaderListView(Context context) {
        super(context);
        init(context);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LinearLayout footer = new LinearLayout(context);
        // Uses XListView's padded, centred text row, so both lists build their footers the same
        // way.
        footerText = XListView.makeText(context);
        footerText.setId(R.id.xlistview_footer);
        footerText.setText(R.string.xlistview_footer_hint);
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable footer with no data object; taps reach it only through its own
        // click listener.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setListViewListener(ListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText(R.string.xlistview_footer_hint);
    }

    private void startLoadMore() {
        if (loadingMore || !pullLoadEnabled) return;
        loadingMore = true;
        footerText.setText(R.string.xlistview_footer_loading);
        if (listener != null) listener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only once scrolling stops, when the list holds more than the footer row and the
        // last visible position is the final one. So an empty list never loads, and 20 rows plus
        // the footer give count 21 and need position 20.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

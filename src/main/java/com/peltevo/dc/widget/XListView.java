/*
 * Implements pull-to-refresh and load-more on a plain ListView with text rows in place of animated
 * headers. init builds the header and footer rows and makes this view its own scroll listener.
 * onTouchEvent tracks the vertical drag from the finger-down raw Y to show header hints and, on
 * release, to start a refresh or a load-more. refreshing and loadingMore stay set until the caller
 * invokes stopRefresh or stopLoadMore; noMore, set by setNoMore and cleared by setHasMore, blocks
 * loading and keeps the no-more text on the footer.
 */
package com.peltevo.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.dc.R;

/**
 * A ListView with a pull-down refresh header (always the one header row, so data row n sits at
 * position n + 1) and a load-more footer. Pulling down from the top and releasing past a
 * threshold calls onRefresh; a tap on the footer, a pull up at the end or a scroll that stops at
 * the end calls onLoadMore while pull-load is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private XListViewListener listener;

    private TextView headerText;
    private TextView footerText;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean noMore = false;

    /**
     * Raw screen Y of the finger-down; -1 means no down position is recorded for the current
     * gesture.
     */
    private float downY = -1;
    private int threshold;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /** A centred, padded text row: the header's and the footers' (StickyHeaderListView's too). */
    static TextView makeText(Context context) {
        TextView text = new TextView(context);
        // 12 dp of padding on every side, so 24 px at density 2.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private void init(Context context) {
        // Minimum pull, in pixels, that counts on release: 60 dp, so 180 px at density 3.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        headerText = makeText(context);
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The single, non-selectable header row is position 0, which atTop and the idle item-count
        // check rely on.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = makeText(context);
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
        addFooterView(footer, null, false);

        // The base setter is used so this view gets its own scroll-state changes; AbsListView
        // keeps one listener, so a later setOnScrollListener would replace it.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        // If setNoMore was called during the load, the footer now shows the no-more text instead
        // of the hint.
        footerText.setText(noMore ? R.string.xlistview_footer_no_more : R.string.xlistview_footer_hint);
    }

    public void setNoMore() {
        noMore = true;
        // While a load runs the footer keeps its loading text; stopLoadMore applies the no-more
        // text afterwards.
        if (!loadingMore) footerText.setText(R.string.xlistview_footer_no_more);
    }

    public void setHasMore() {
        noMore = false;
        if (!loadingMore) footerText.setText(R.string.xlistview_footer_hint);
    }

    private void startRefresh() {
        if (refreshing || !pullRefreshEnabled) return;
        refreshing = true;
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(R.string.xlistview_header_loading);
        if (listener != null) listener.onRefresh();
    }

    private void startLoadMore() {
        // A load-more cannot start while a refresh runs, after setNoMore, or while pull-load is
        // disabled.
        if (loadingMore || refreshing || !pullLoadEnabled || noMore) return;
        loadingMore = true;
        footerText.setText(R.string.xlistview_footer_loading);
        if (listener != null) listener.onLoadMore();
    }

    private boolean atTop() {
        // At the top when the header is the first visible position and the first child's top edge
        // has not moved above the top padding; no children also counts as top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        // getCount includes the header and footer, so this holds only once the footer row is
        // visible: 10 data rows give count 12 and need position 11.
        return getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down position starts tracking here, so that first move
                // counts as zero pull.
                if (downY < 0) downY = ev.getRawY();
                float pulled = ev.getRawY() - downY;
                if (pullRefreshEnabled && !refreshing && pulled > 0 && atTop()) {
                    headerText.setVisibility(View.VISIBLE);
                    // The hint turns to the ready text once the pull passes the threshold, for
                    // example 200 px pulled against 180 px.
                    headerText.setText(pulled > threshold ? R.string.xlistview_header_ready : R.string.xlistview_header_hint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with no tracking counts as no movement, and downY is reset so the next
                // gesture starts fresh.
                float moved = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                // A downward pull past the threshold at the top starts a refresh. Otherwise the
                // hint is hidden, and an upward pull of the same size at the end, such as moved =
                // -200 against 180, asks for more.
                if (!refreshing && moved > threshold && atTop()) {
                    startRefresh();
                } else if (!refreshing) {
                    headerText.setVisibility(View.GONE);
                    if (-moved > threshold && atEnd()) startLoadMore();
                }
                break;
        }
        // The event always goes on to the base list, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requires at least one data row besides the header and footer, so an empty list never
        // loads when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount() && atEnd()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

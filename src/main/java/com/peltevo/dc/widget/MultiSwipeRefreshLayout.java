/*
 * Decides whether a pull may start a refresh by checking several child views by id, not one
 * scrolling target. canChildScrollUp walks the ids given to setSwipeableChildren and answers true
 * as soon as one shown child can scroll up, which blocks the refresh gesture. With no ids set it
 * falls back to the base class's own check.
 */
package com.peltevo.dc.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull starts a refresh only when none of the listed children can
 * scroll further up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private int[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (int id : swipeableChildren) {
            // findViewById searches only this layout's subtree, so an id outside it yields null
            // and is skipped rather than blocking the refresh.
            View view = findViewById(id);
            if (view != null && view.isShown() && canViewScrollUp(view)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canViewScrollUp(View view) {
        // For the sticky-headers list the scroll check is made on the list it wraps, which is the
        // view that actually scrolls.
        if (view instanceof se.emilsjolander.stickylistheaders.StickyListHeadersListView) {
            view = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) view).getWrappedList();
        }
        return ViewCompat.canScrollVertically(view, -1);
    }
}

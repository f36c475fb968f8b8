/*
 * Forwards every scroll-position change of a vertical scroll view to one optional listener,
 * passing the view itself with the new and old offsets.
 */
package com.peltevo.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.peltevo.dc.callback.ScrollChangeListener;

/**
 * A ScrollView that reports each scroll change to a ScrollChangeListener.
 */
public class MyScrollView extends ScrollView {

    private ScrollChangeListener scrollChangeListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base handling runs first; with no listener set nothing else happens.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}

/*
 * Callback that receives a MyScrollView with its new and previous x and y scroll offsets.
 */
package com.peltevo.dc.callback;

import com.peltevo.dc.widget.MyScrollView;

public interface ScrollChangeListener {

    void onScrollChanged(MyScrollView vw, int x, int y, int oldx, int oldy);
}

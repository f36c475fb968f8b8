/*
 * Makes a relative layout square by measuring it with the width constraint for both dimensions.
 */
package com.peltevo.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height always equals its width (square tiles in a grid).
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height resolve exactly as the width
        // does, so EXACTLY 200 px gives 200 x 200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

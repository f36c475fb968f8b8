/*
 * Draws a divider drawable, taken from the theme's android listDivider attribute, after each child
 * of a RecyclerView and reserves room for it. getItemOffsets adds the divider's intrinsic height
 * below each item when vertical, or its intrinsic width to the right when horizontal. onDraw
 * paints the divider into that gap through drawVertical or drawHorizontal. The single orientation
 * field chooses the path in both methods, so the reserved space and the drawing always agree.
 */
package com.peltevo.dc.adapter.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDivider extends RecyclerView.ItemDecoration {
	private static final int[] attrs = new int[]{
		android.R.attr.listDivider
	};

	private Drawable divider;
	private int orientation;

	public ListDivider(Context context, int orientation) {
		// obtainStyledAttributes returns values in the order of attrs, so index 0 is listDivider.
		// The TypedArray is recycled as soon as the drawable has been read.
		TypedArray ta = context.obtainStyledAttributes(attrs);
		divider = ta.getDrawable(0);
		ta.recycle();
		setOrientation(orientation);
	}

	public void setOrientation(int orientation) {
		// Only the two LinearLayoutManager constants are accepted. The constructor runs this check
		// too, so a bad value fails when the decoration is created.
		if (orientation != LinearLayoutManager.HORIZONTAL &&
				orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}

		this.orientation = orientation;
	}

	public void drawVertical(Canvas canvas, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts below the child's bottom margin and spans the parent's width
			// between its paddings. For example, a child bottom of 100 with a margin of 8 and a
			// 2px divider gives a top of 108 and a bottom of 110.
			int top = child.getBottom() + lp.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	public void drawHorizontal(Canvas canvas, RecyclerView parent) {
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			// This mirrors drawVertical: the divider starts past the right margin and spans the
			// parent's height inside its top and bottom padding.
			int left = child.getRight() + lp.rightMargin;
			int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}
}

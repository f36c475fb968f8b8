/*
 * Paints progress behind a text view's text. onDraw fills a rectangle across the stored share of
 * the width, then lets the base class draw the text over it. setProgress only stores a value, so
 * refresh must be called to redraw, and clicks are routed to the optional ProgressButtonListener.
 */
package com.peltevo.dc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A button that shows its text over a fill of the given progress (0-100).
 */
public class ProgressButton extends TextView {

    public interface ProgressButtonListener {
        void onProgressButtonClick();
    }

    private final Paint fill = new Paint();
    private int progress = 0;
    private ProgressButtonListener listener;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.parseColor("#8BC34A"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgressButtonClick();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(ProgressButtonListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0; no redraw happens here.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public int getProgress() {
        return progress;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // The fill's right edge is width times progress over 100: on a 300 px button at 40 it
            // ends at x = 120.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fill);
        }
        super.onDraw(canvas);
    }
}

package com.belravel.common.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A cell that holds a layout and tells a listener its size whenever it is laid out with a new one,
 * so that a table can give its cells of one column the widest width.
 */
public class SizeReportingView extends FrameLayout {

    public interface SizeReportListener {
        void onSizeReported(int width, int height, int paddingWidth, int paddingHeight);
    }

    private final SizeReportListener listener;

    public SizeReportingView(Context context, int layoutRes, SizeReportListener listener) {
        super(context);
        this.listener = listener;
        View.inflate(context, layoutRes, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeReported(w, h, getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        }
    }
}

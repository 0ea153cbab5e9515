/*
 * A text view that scales its compound drawables down to an optional maximum width and height,
 * read from XML attributes, while keeping each drawable's aspect ratio. Every constructor calls
 * init. init reads both limits as pixel sizes, defaulting to -1 for unset, and resizes the
 * drawables only when at least one limit is positive. Drawables are never enlarged; only those
 * exceeding a limit get new bounds.
 */
package com.belravel.nba.mobile.application.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belravel.nba.mobileapp.R;

public class TextViewDrawableSize extends AppCompatTextView
{
    /**
     * Maximum width in pixels; zero or less disables the width limit, and the same rule holds for
     * the height below.
     */
    private int mDrawableWidth;
    private int mDrawableHeight;

    public TextViewDrawableSize(Context context)
    {
        super(context);
        init(context, null, 0, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        TypedArray drawableSizeAttrs = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawableSize, defStyle, defStyleRes);
        try
        {
            // Styleable indices: 1 is the width attribute, 0 the height attribute
            mDrawableWidth = drawableSizeAttrs.getDimensionPixelSize(1, -1);
            mDrawableHeight = drawableSizeAttrs.getDimensionPixelSize(0, -1);
        }
        finally
        {
            // Recycled in finally so the TypedArray goes back to the pool even if reading a
            // dimension throws.
            drawableSizeAttrs.recycle();
        }

        if (mDrawableWidth > 0 || mDrawableHeight > 0)
        {
            initCompoundDrawableSize();
        }
    }

    private void initCompoundDrawableSize()
    {
        // Scaling starts from each drawable's current bounds, so the drawables must already have
        // bounds for their size to be seen.
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables)
        {
            if (drawable != null)
            {
                Rect bounds = drawable.getBounds();

                // Height divided by width; a 100x50 drawable gives 0.5.
                float aspectRatio = (float)bounds.height() / (float)bounds.width();

                float newWidth = bounds.width();
                float newHeight = bounds.height();

                // If both width and height are set calculate based on which axis is more constrained
                if (mDrawableWidth > 0 && newWidth > mDrawableWidth)
                {
                    // Example with a 40 width limit and a 10 height limit on a 100x50 drawable:
                    // width clamps to 40 and height becomes 20. That is still over 10, so height
                    // becomes 10 and width becomes 10 / 0.5 = 20, giving 20x10.
                    newWidth = mDrawableWidth;
                    newHeight = newWidth * aspectRatio;

                    if(mDrawableHeight > 0 && newHeight > mDrawableHeight)
                    {
                        newHeight = mDrawableHeight;
                        newWidth = newHeight / aspectRatio;
                    }
                }
                else if (mDrawableHeight > 0 && newHeight > mDrawableHeight)
                {
                    newHeight = mDrawableHeight;
                    newWidth = newHeight / aspectRatio;

                    if(mDrawableWidth > 0  && newWidth > mDrawableWidth)
                    {
                        newWidth = mDrawableWidth;
                        newHeight = newWidth * aspectRatio;
                    }
                }

                // Left and top stay fixed; the new size is rounded to whole pixels.
                bounds.right = bounds.left + Math.round(newWidth);
                bounds.bottom = bounds.top + Math.round(newHeight);

                drawable.setBounds(bounds);
            }
        }

        // Setting the same array back applies the new bounds, in left, top, right, bottom order.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}

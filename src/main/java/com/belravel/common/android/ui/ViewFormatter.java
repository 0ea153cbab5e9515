/*
 * Sets text or a bitmap on a view, then chooses the view's visibility from whether there is
 * anything to show. The public overloads lead into one private text method or one three-argument
 * image method. A view that can't be found is skipped without error.
 */
package com.belravel.common.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills views with data: a view with nothing to show is hidden.
 */
public class ViewFormatter {

    public void formatTextView(View root, int id, String text) {
        // The cast fails with ClassCastException if the id names a view that isn't a TextView.
        formatTextView((TextView) root.findViewById(id), text);
    }

    public void formatTextView(Activity activity, int id, String text) {
        formatTextView((TextView) activity.findViewById(id), text);
    }

    private void formatTextView(TextView tv, String text) {
        if (tv == null) return;
        tv.setText(text);
        // Null and "" both hide the view, but a string of spaces counts as content and stays
        // visible.
        tv.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void formatImageView(View root, int id, Bitmap image) {
        formatImageView((ImageView) root.findViewById(id), image);
    }

    public void formatImageView(ImageView iv, Bitmap image) {
        // With no image, this form collapses the view.
        formatImageView(iv, image, false);
    }

    /** keepSpace: a view without an image stays in the layout, invisible. */
    public void formatImageView(ImageView iv, Bitmap image, boolean keepSpace) {
        if (iv == null) return;
        iv.setImageBitmap(image);
        // A null image gives GONE, or INVISIBLE when keepSpace is set, so the neighbouring views
        // keep their place.
        iv.setVisibility(image != null ? View.VISIBLE : keepSpace ? View.INVISIBLE : View.GONE);
    }

    public void setViewVisibility(View root, int id, int visibility) {
        View v = root.findViewById(id);
        if (v != null) v.setVisibility(visibility);
    }
}

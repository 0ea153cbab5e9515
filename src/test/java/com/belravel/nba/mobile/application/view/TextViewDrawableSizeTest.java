/*
 * Checks that the text view scales its left compound drawable, a 240x180 image, to the optional
 * width and height attributes. The drawable shrinks to whichever limit is tighter, keeps its 4:3
 * shape, and never grows past its own size.
 */
package com.belravel.nba.mobile.application.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class TextViewDrawableSizeTest {

    /** The bounds of a 240x180 left drawable in a view with these sizes. */
    private static Rect drawableBounds(String width, String height) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/keepsake_photo_missing");
        // A null argument leaves that attribute out, so only the other limit applies.
        if (width != null) attrs.addAttribute(R.attr.compoundDrawableWidth, width);
        if (height != null) attrs.addAttribute(R.attr.compoundDrawableHeight, height);
        // Index 0 of getCompoundDrawables is the left drawable, whose bounds hold the scaled size.
        return new TextViewDrawableSize(RuntimeEnvironment.getApplication(), attrs.build()).getCompoundDrawables()[0].getBounds();
    }

    @Test
    public void drawablesShrinkToTheTighterSizeKeepingTheirShapeAndNeverGrow() {
        // A width of 120 alone gives a scale of 120/240 = 0.5, so the height becomes 180 * 0.5 =
        // 90.
        assertEquals(new Rect(0, 0, 120, 90), drawableBounds("120px", null));
        // The width allows 0.5 and the height 60/180 = 1/3; the tighter 1/3 wins, giving 80x60.
        assertEquals(new Rect(0, 0, 80, 60), drawableBounds("120px", "60px"));
        // A width of 300 would mean a scale of 1.25, but the drawable stays at its own 240x180.
        assertEquals(new Rect(0, 0, 240, 180), drawableBounds("300px", null));
    }
}

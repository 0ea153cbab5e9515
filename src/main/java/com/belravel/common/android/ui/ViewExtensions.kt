package com.belravel.common.android.ui

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Makes this drawable a rectangle filled with fillColor, with a border of borderColor and
 * borderWidthDp, and corners of cornerRadiusDp (both in dp).
 */
fun GradientDrawable.getStyledRectangleDrawable(fillColor: Int, borderColor: Int, borderWidthDp: Int, cornerRadiusDp: Int): Drawable {
    shape = GradientDrawable.RECTANGLE
    setColor(fillColor)
    setStroke(UiUtils.dpToPixels(borderWidthDp), borderColor)
    cornerRadius = UiUtils.dpToPixels(cornerRadiusDp).toFloat()
    return this
}

package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;

/**
 * The bar at the top of every menu screen: a left button (the side menu, or back), a centre title
 * or view, and an optional right icon button.
 */
public class Titlebar extends LinearLayout {

    public enum Position { LEFT, CENTER, RIGHT }

    /** Width (dp) of the centre title when one button sits beside it. */
    public static int LABEL_WIDTH_ONE_BUTTON = 220;

    private final Button leftButton;
    private final FrameLayout center;
    private final TextView title;
    private final FrameLayout right;

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
        leftButton = findViewById(R.id.titlebar_left_button);
        center = findViewById(R.id.titlebar_center);
        title = findViewById(R.id.titlebar_title);
        right = findViewById(R.id.titlebar_right);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public void setCenterTitle(String text) {
        center.removeAllViews();
        center.addView(title);
        title.setText(text);
    }

    public void setCenterTitle(int resId) {
        setCenterTitle(getContext().getString(resId));
    }

    public void setCenterTitleAndWidth(String text, int widthDips) {
        setCenterTitle(text);
        title.setMaxWidth(UiUtils.pixelsFromDips(widthDips, getContext()));
    }

    /** A view other than the title is in the centre. */
    public boolean hasCenterView() {
        return center.getChildCount() > 0 && center.getChildAt(0) != title;
    }

    /** A button is at the right. */
    public boolean hasRightView() {
        return right.getChildCount() > 0;
    }

    public void setCenterView(View view) {
        center.removeAllViews();
        center.addView(view);
    }

    /**
     * Puts an icon button at the right, in place of any earlier one, and returns it. resourceVersion
     * names the icon set the drawable belongs to; this app has one.
     */
    public View setRightIconButton(int drawableRes, View.OnClickListener listener, int resourceVersion) {
        right.removeAllViews();
        View button = LayoutInflater.from(getContext()).inflate(R.layout.titlebar_icon_button, right, false);
        ((ImageView) button.findViewById(R.id.view_button_titlebar_icon)).setImageResource(drawableRes);
        button.setOnClickListener(listener);
        right.addView(button);
        return button;
    }
}

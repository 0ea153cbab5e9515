package com.belravel.nba.mobile.locator.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.flinger.FlingerListener;
import com.fenbenor.cavaliers.R;

/**
 * The bar over the venue map: the name of the level shown and one dot per level, between the
 * previous and next buttons of its layout. A fling pages to the neighbouring level, a tap is a click;
 * both go to the FlingerListener.
 */
public class VenueLevelSelecterView extends LinearLayout {

	private FlingerListener listener;
	private String[] names = new String[0];
	private int selected = -1;
	private final GestureDetector gestures;

	public VenueLevelSelecterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null) listener.onFlingerClicked();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int next = selected + (velocityX < 0 ? 1 : -1);
				if (next >= 0 && next < names.length && listener != null) listener.onSelectedChildChanged(next);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	public void setFlingerListener(FlingerListener listener) {
		this.listener = listener;
	}

	public void setData(String[] names) {
		int old = this.names.length;
		this.names = names;
		if (listener != null) listener.onChildCountChanged(old, names.length);
		show();
	}

	public void setSelectedDot(int position) {
		selected = position;
		show();
	}

	private void show() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < names.length; i++) dots.append(i == selected ? '\u25CF' : '\u25CB');
		((TextView) findViewById(R.id.locator_level_selecter_name)).setText(selected >= 0 && selected < names.length ? names[selected] : "");
		((TextView) findViewById(R.id.locator_level_selecter_dots)).setText(dots);
	}
}

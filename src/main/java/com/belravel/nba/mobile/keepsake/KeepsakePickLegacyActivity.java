/*
 * Shows the same two-per-row thumbnail grid of keepsakes, built once in onCreate, and returns the
 * tapped keepsake to its caller instead of opening an editor. The activity is its own image-cache
 * listener, so each preview load calls onImageRetreived with the keepsake as the tag. A tap sets
 * RESULT_OK with the keepsake under EXTRA_SELECTED_KEEPSAKE and pops the activity through
 * NavigationManager.
 */
package com.belravel.nba.mobile.keepsake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

public class KeepsakePickLegacyActivity extends YinzMenuActivity implements View.OnClickListener,ImageCache.ImageCacheListener
{
	/**
	 * This holds the same string as KeepsakePickActivity.EXTRA_KEEPSAKE_SELECTED.
	 */
	public static final String EXTRA_SELECTED_KEEPSAKE = "Keepsake Pick Activity extra selected keepsake";
	public static final String EXTRA_KEEPSAKE_DATA = "Keepsake Pick Activity extra keepsake data";

	private ArrayList<Keepsake> keepsakes;
	private LinearLayout frame; 
	private HashMap<Keepsake,ImageView> thumbMap = new HashMap<Keepsake,ImageView>();
	private HashMap<View,Keepsake> buttonMap = new HashMap<View,Keepsake>();

	private boolean resumed;
	private boolean paused;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle b)
	{
		// The list must be set before populate runs, which happens once here after super.onCreate
		// and not again on resume.
		keepsakes = (ArrayList<Keepsake>) getIntent().getSerializableExtra(EXTRA_KEEPSAKE_DATA);
		super.onCreate(b);
		populate();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumed = true;
		paused = false;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		resumed = false;
		paused = true;
	}
	
	@Override
	protected void populateTitlebar()
	{
		titlebar.setCenterTitle("Pick Your Keepsake");
	}

	private void populate()
	{
		setContentView(R.layout.keepsake_pick_activity);
		
		frame = (LinearLayout) findViewById(R.id.keepsake_pick_activity_frame);
		
		// Index i goes to the left thumb and i+1, if present, to the right, so an odd count leaves
		// the last row's right thumb unbound.
		for(int i=0; i < keepsakes.size(); i+=2)
		{
			View row = inflate.inflate(R.layout.keepsake_selection_row, null);
			frame.addView(row);
			
			Keepsake k = keepsakes.get(i);
			ImageView thumb = (ImageView) row.findViewById(R.id.keepsake_selection_row_thumb_left);
			thumbMap.put(k,thumb);
			thumb.setOnClickListener(this);
			buttonMap.put(thumb,k);
			
			if(i+1 < keepsakes.size())
			{
				k = keepsakes.get(i+1);
				thumb = (ImageView) row.findViewById(R.id.keepsake_selection_row_thumb_right);
				thumbMap.put(k,thumb);
				thumb.setOnClickListener(this);
				buttonMap.put(thumb,k);
			}
		}
		
		// Each keepsake rides along as the tag, so the callback can find its thumb.
		for(Keepsake k : keepsakes)
			ImageCache.retreiveImage(mainHandler, k.preview_url, this, k);
	}

	@Override
	public void onImageRetreived(String url, Bitmap image, Object object)
	{
		final Keepsake k = (Keepsake) object;
		if(thumbMap != null)
		{
			ImageView thumb = thumbMap.get(k);
			// A null bitmap leaves the thumb as it was.
			if(image != null)
				format.formatImageView(thumb, image);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(buttonMap.containsKey(v))
		{
			Keepsake k = buttonMap.get(v);
			// The keepsake goes back in an otherwise empty Intent, set as the result before the
			// activity is popped.
			Intent i = new Intent();
			i.putExtra(EXTRA_SELECTED_KEEPSAKE, k);
			super.setResult(RESULT_OK, i);
			NavigationManager.popActivity();
		}
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_keepsake_select;
	}
}

/*
 * Shows the keepsakes passed in as a list extra in a grid of two thumbnails per row, and lets the
 * user pick one. A tap looks up the keepsake for the tapped view, and a popup then offers to pick
 * or take a photo. Either choice starts KeepsakeEditActivity for a result, passing the keepsake
 * and the photo mode. When that result comes back, the wallpaper cache is cleared and the result
 * code and data are handed to this activity's caller before it finishes. Views and lookup maps are
 * dropped on pause and rebuilt on the next resume.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.nba.mobile.util.config.Config;

import java.util.ArrayList;
import java.util.HashMap;

public class KeepsakePickActivity extends YinzMenuActivity implements View.OnClickListener
{
	public static final String EXTRA_KEEPSAKE_SELECTED = "Keepsake Pick Activity extra selected keepsake";
	public static final String EXTRA_KEEPSAKE_DATA = "Keepsake Pick Activity extra keepsake data";

	private static final int REQUEST_EDIT_KEEPSAKE = 1;

	private ArrayList<Keepsake> keepsakes;
	private LinearLayout frame; 
	private HashMap<Keepsake,ImageView> thumbMap = new HashMap<Keepsake,ImageView>();
	private HashMap<View,Keepsake> buttonMap = new HashMap<View,Keepsake>();

	private Keepsake selectedKeepsake;

	private boolean resumed;
	private boolean paused;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle b)
	{
		// The list is read before super.onCreate so it is already set when any base-class setup
		// runs; populateViews iterates it.
		keepsakes = (ArrayList<Keepsake>) getIntent().getSerializableExtra(EXTRA_KEEPSAKE_DATA);
		super.onCreate(b);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Views are rebuilt only after a pause, because onPause nulls the maps and frame; on the
		// first resume paused is still false, so nothing is rebuilt here.
		if (paused)
		{
			populateViews();
		}
		resumed = true;
		paused = false;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Nulling thumbMap also makes pending image callbacks, which check it for null, skip their
		// update.
		thumbMap = null;
		buttonMap = null;
		frame = null;
		System.gc();

		resumed = false;
		paused = true;
	}
	
	@Override
	protected void populateTitlebar()
	{
		titlebar.setCenterTitle("Pick Your Keepsake");
	}

	@Override
	protected void populateViews()
	{
		setContentView(R.layout.keepsake_pick_activity);

		// Fresh maps on each build keep entries from an earlier pass from pointing at discarded
		// views.
		thumbMap = new HashMap<Keepsake,ImageView>();
		buttonMap = new HashMap<View,Keepsake>();
		
		frame = (LinearLayout) findViewById(R.id.keepsake_pick_activity_frame);
		
		// The index steps by two because each row holds keepsakes i and i+1; five keepsakes give
		// rows (0,1), (2,3) and (4), and the last row's right thumb gets no listener.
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
		
		// Each keepsake is passed as the callback object and comes back in onImageRetreived, where
		// it keys into thumbMap to find the view to fill.
		for(Keepsake k : keepsakes)
				WallpaperCache.retreiveImage(mainHandler, k.preview_url, new ImageCache.ImageCacheListener(){

					@Override
					public void onImageRetreived(String url, Bitmap image, Object object)
					{
						Keepsake k = (Keepsake) object;
						// thumbMap is null between onPause and the next rebuild, so a late image
						// is ignored; a null bitmap leaves the thumb unchanged.
						if(thumbMap != null)
						{
							ImageView thumb = thumbMap.get(k);
							if(image != null)
								format.formatImageView(thumb, image);
						}
					}
			
				}, k);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only thumbs registered in populateViews map to a keepsake; any other view is ignored.
		if(buttonMap.containsKey(v))
		{
			Keepsake k = buttonMap.get(v);
			selectedKeepsake = k;
			getUserPhoto(this, selectedKeepsake);
		}
	}

	/**
	 * The method is static and takes the activity to show the popup from; the edit result returns
	 * to that activity's onActivityResult under REQUEST_EDIT_KEEPSAKE.
	 */
	public static void getUserPhoto(final Activity activity, final Keepsake selected_keepsake)
	{
		if (Config.CANNED)
		{
			Popup.actionPopup(activity, "Choose an image", "Select a photo from your phone library.", new Runnable(){@Override public void run(){}}, "Pick Image", new Runnable(){@Override public void run(){}}, "Cancel");
		}
		else
		{
			// Each Runnable is paired with the label after it: Pick Image opens the editor in
			// PICK_PHOTO mode, Take image in TAKE_PHOTO mode, and Cancel does nothing.
			Popup.actionPopup(activity, "Choose an image source", "Would you like to take a new picture or select one from your phone library?", new Runnable(){@Override public void run()
			{
				Intent i = new Intent(activity, KeepsakeEditActivity.class);
				i.putExtra("Keepsake Edit Activity extra selected keepsake", selected_keepsake);
				// The mode is sent as the enum constant's name string.
				i.putExtra("Keepsake Edit Activity extra photo mode", KeepsakeEditActivity.SelectMode.PICK_PHOTO.name());
				activity.startActivityForResult(i, REQUEST_EDIT_KEEPSAKE);
			}}, "Pick Image",
			new Runnable(){@Override public void run(){
				Intent i = new Intent(activity, KeepsakeEditActivity.class);
				i.putExtra("Keepsake Edit Activity extra selected keepsake", selected_keepsake);
				i.putExtra("Keepsake Edit Activity extra photo mode", KeepsakeEditActivity.SelectMode.TAKE_PHOTO.name());
				activity.startActivityForResult(i, REQUEST_EDIT_KEEPSAKE);
			}}, "Take image", new Runnable(){@Override public void run(){}}, "Cancel");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		// Every result for this request, cancel included, clears the cache and forwards resultCode
		// and data unchanged; other request codes are ignored.
		case REQUEST_EDIT_KEEPSAKE:		
			WallpaperCache.clearCache();
			super.setResult(resultCode, data);
			finish();
			break;
		}
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_keepsake_select;
	}
}

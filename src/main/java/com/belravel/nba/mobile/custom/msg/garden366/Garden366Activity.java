/*
 * Shows a year of daily entries, each row with a date, text and thumbnail, and scrolls to today's
 * entry. The base loading activity hands the parsed node to loadWithNode, which builds the data,
 * then calls populate to fill the adapter made in getAdapter. Rows start with a generic icon, and
 * the adapter requests thumbnails with this activity as listener. onImageRetreived puts each image
 * into the visible row whose tag matches its day. The shared thumbnail cache is emptied on create
 * and on destroy.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;

public class Garden366Activity extends ListLoadingActivity<Garden366Day> implements ImageCache.ImageCacheListener
{
	public static final String EXTRA_TITLE					= "Garden366 activity title";
	public static final String EXTRA_ANALYTICS_MAJOR_RES	= "Garden366 activity analytics res major";
	
	private String title;
	private String analyticsMajorRes;
	
	/**
	 * Data
	 */
	private Garden366Data data;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
    	// Extras are read before super.onCreate so the title and analytics fields hold their
    	// values before the base setup runs.
    	Intent i = getIntent();
    	
    	title				= i.getStringExtra(EXTRA_TITLE);
    	analyticsMajorRes	= i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
    	
		// The cache is reached through static calls and so is shared; clearing it here keeps
		// thumbnails from an earlier screen out of these rows.
		ThumbnailCache.clearCache();
		
		super.onCreate(savedInstanceState);
	}
    
    @Override
	protected void onDestroy() 
    {
		ThumbnailCache.clearCache();
		super.onDestroy();
	}
	
	@Override
	protected int getLoadingPath() 
	{
		return R.string.LOADING_PATH_HISTORIC_EVENTS;
	}
	
	@Override
	protected void loadWithNode(Node node) 
	{
		data = new Garden366Data(node);
	}

	@Override
	protected void populate() 
	{        
		listAdapter.setItems(data);
		list.invalidateViews();
		
		// Scroll to the current date
		list.setSelection(366 - data.currentDayOfYear.intValue());
	}
	
	@Override
	protected boolean shouldRefreshOnResume() 
	{
		return false;
	}
	
	@Override
	protected ArrayListAdapter<Garden366Day> getAdapter() 
	{
		return new Garden366Adapter(this, new ArrayList<Garden366Day>(), mainHandler, this);
	}
	
	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		titlebar.setCenterTitleAndWidth(title, Titlebar.LABEL_WIDTH_ONE_BUTTON);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
	}
	
	protected String getIntentExtraTitleKeyForWebActivity() 
	{
		return "Web activity extra title";
	}
	
	protected String getIntentExtraUrlKeyForWebActivity()
	{
		return "Web activity extra url";
	}
	
	protected Intent getIntentForWebActivity() 
	{
		return new Intent(this, WebActivity.class);
	}
	
	protected String getIntentExtraResourceMajorKeyForWebActivity() 
	{
		return "Web activity extra analytics major res";
	}
	
	protected String getIntentExtraResourceMinorKeyForWebActivity() 
	{
		return "Web activity extra analytics minor res";
	}
	
	@Override
	protected String getAnalyticsMajorString() {
		return analyticsMajorRes;
	}
	
	@Override
	public void onImageRetreived(String url, Bitmap image, Object tag) 
	{
    	if (tag instanceof Garden366Day) 
    	{
    		final Garden366Day day = (Garden366Day) tag;
    		// Rows are found by the day number the adapter set as view tag, not by position; if no
    		// shown row carries that tag, the image is not drawn.
    		final View row = list.findViewWithTag(day.dayOfYear);
    		
    		if (row != null && image != null)
    		{
    			format.formatImageView(row, R.id.g366_item_image, image);
    			format.setViewVisibility(row, R.id.g366_item_image, View.VISIBLE);
    		}
    	}
	}
}

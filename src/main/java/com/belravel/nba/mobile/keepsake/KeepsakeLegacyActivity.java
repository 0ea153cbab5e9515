/*
 * Lets the user pick a keepsake template, supply a photo from the camera or the photo library,
 * upload it to the server, and save the image the server sends back to external storage. The base
 * loading activity supplies the node that loadWithNode turns into KeepsakeData; populate then
 * downloads one preview per keepsake, and onImageRetreived picks the starting state once all
 * previews are in. A State value drives the screen: each change is followed by populateState on
 * the UI thread, or by postPopulateState from the worker threads that run submitUserPhoto and
 * saveResultImageSync. The fields holding the chosen keepsake, the user photo and the result bytes
 * are shared between those threads and the UI callbacks.
 */
package com.belravel.nba.mobile.keepsake;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for both buttons, the thumbnail and the venue overlay, and as the
 * ImageCache listener that receives each downloaded preview bitmap.
 */
public class KeepsakeLegacyActivity extends LoadingActivity implements View.OnClickListener, ImageCache.ImageCacheListener
{
	//outer scope buttons, description text, state variable
	private Button buttonSelect;
	private Button buttonSubmit;
	private ImageView previewThumb;
	private TextView description;
	private TextView previewText;
	/**
	 * Current step of the flow; onClick reads it to decide what each button does, so every change
	 * is followed by a populateState call to bring the views in line.
	 */
	private State state;
	
	//Data taken from loading node
	private KeepsakeData data;
	/**
	 * Preview bitmaps keyed by Keepsake id, filled by onImageRetreived; it is not cleared when new
	 * data loads, so populate skips any id already present.
	 */
	private HashMap<String,Bitmap> previewMap = new HashMap<String,Bitmap>();
	
	//Vars holding user selection, photos to and from the server.
	private Keepsake selectedKeepsake;
	/**
	 * File URI the camera writes into; null when the media directory could not be created, which
	 * onActivityResult checks before reading it.
	 */
	private Uri userPhotoTemporaryPath;
	private Bitmap userPhoto;
	private Bitmap previewPhoto;
	/**
	 * Raw server response, kept so that saving writes the server's bytes unchanged rather than
	 * re-encoding resultPhoto.
	 */
	private byte[] resultPhotoBytes;
	private Bitmap resultPhoto;
	
	//Constants
	private final static String TITLE_TAKE_ERROR = "Unable to take picture";
	private final static String MSG_TAKE_ERROR = "An error occured while taking a picture.  Please pick a photo from your library or try again";
	private final static String TITLE_PICK_ERROR = "Unable to load picture";
	private final static String MSG_PICK_ERROR = "An error occured while loading your picture.  Please take a photo with your camera or try again";
	private final static String TITLE_TAKE_MEM_ERROR = "Unable to use picture";
	private final static String MSG_TAKE_MEM_ERROR = "The picture taken is too large for this app to import. Try reducing your camera's resolution settings and try again.";
	private final static String TITLE_PICK_MEM_ERROR = "Unable to load picture";
	private final static String MSG_PICK_MEM_ERROR = "The chosen photo is too large for this app to import. Please choose a photo with a smaller file size, or take a picture with your camera on a lower resolution setting.";
	private final static String TITLE_TAKE_RETRIEVE_ERROR = "Error Retrieving Photo";
	private final static String MSG_TAKE_RETRIEVE_ERROR = "There was a problem retrieving the photo just taken.  You can retrieve it by choosing \"Pick Image\" and navigating to the photo, or you can try taking another one.";
	private final static String TITLE_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
	private final static String MSG_PICK_RETRIEVE_ERROR = TITLE_PICK_RETRIEVE_ERROR;
	/**
	 * Applied only to library picks through compressUserPhoto; camera photos are decoded without
	 * this limit.
	 */
	private final static int MAX_IMAGE_WIDTH = 1000;//max allowed image width when uploading to the server
	/**
	 * Request codes that tell onActivityResult which launched activity is returning.
	 */
	private final static int REQUEST_TAKE_USER_PHOTO = 1;
    private final static int REQUEST_PICK_USER_PHOTO = 2;
    private final static int REQUEST_SELECT_KEEPSAKE = 3;
    
    //The state machine
    private enum State {
    	NEED_PREVIEW, //No keepsake selected yet, buttons hidden
    	S0_NEED_PHOTO, //See a photo frame, select button
    	S1_WAIT_SUBMIT, //Photo in frame, select, submit buttons
    	S2_SUBMITTING, //Photo in frame, buttons disabled
    	S3_WAIT_SAVE, //resulting photo in frame, save, reset buttons
    	S4_SAVING, //resulting photo in frame, reset button disabled
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so that state is non-null if the base class reaches
		// populateViews, since populateState switches on it and a switch on null throws.
		state = State.NEED_PREVIEW;
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	protected void populateViews()
	{
		// Every view field is assigned before populateState runs, because each branch of it
		// touches these views.
		setContentView(R.layout.keepsake_activity);
		
		buttonSelect = (Button)findViewById(R.id.keepsake_button_select_photo);
		buttonSelect.setOnClickListener(this);
		
		buttonSubmit = (Button)findViewById(R.id.keepsake_button_submit);
		buttonSubmit.setOnClickListener(this);
		
		previewThumb = (ImageView)findViewById(R.id.keepsake_result_thumb);
		// The thumbnail is clickable so that, in NEED_PREVIEW, a tap opens the keepsake picker.
		previewThumb.setOnClickListener(this);
		
		description = (TextView)findViewById(R.id.keepsake_description);
		previewText = (TextView)findViewById(R.id.keepsake_result_text);
		
		populateState();
	}



	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		titlebar.setCenterTitle(R.string.keepsake_titlebar_title);
		
	}
	
	@Override
	protected int getLoadingPath()
	{
		// String resource holding the server path; the base class loads it and hands the parsed
		// result to loadWithNode.
		return R.string.LOADING_PATH_KEEPSAKE;
	}
	
	@Override
	protected boolean usesRefreshButton()
	{
		return true;
	}
	
	@Override
	protected void loadWithNode(Node node)
	{
		// Replaced on every load, including refreshes, while previewMap keeps the previews it
		// already has.
		data = new KeepsakeData(node);
	}
	
	/**
	 * Maps each State to button labels, enabled flags, visibility and the thumbnail bitmap; it
	 * touches views, so it must run on the UI thread. S2, S3 and S4 change no visibility, so both
	 * buttons stay visible as S1 left them.
	 */
	private void populateState()
	{
		switch(state)
		{
		case NEED_PREVIEW:
			buttonSelect.setEnabled(false);
			buttonSelect.setVisibility(View.INVISIBLE);
			buttonSubmit.setEnabled(false);
			buttonSubmit.setVisibility(View.INVISIBLE);
			this.previewThumb.setImageResource(R.drawable.keepsake_photo_missing);
			this.previewText.setText(R.string.keepsake_text_button_select_template);
			this.previewText.setVisibility(View.VISIBLE);
			break;
		case S0_NEED_PHOTO:
			buttonSelect.setText(R.string.keepsake_text_button_select_s0);
			buttonSelect.setEnabled(true);
			buttonSelect.setVisibility(View.VISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_submit_s0);
			buttonSubmit.setEnabled(false);
			buttonSubmit.setVisibility(View.INVISIBLE);
			// Needs selectedKeepsake to be set, which happens either by auto-selection in
			// onImageRetreived or by the picker result in onActivityResult.
			previewThumb.setImageBitmap(this.previewMap.get(selectedKeepsake.id));
			this.previewText.setVisibility(View.INVISIBLE);
			break;
		case S1_WAIT_SUBMIT:
			buttonSelect.setText(R.string.keepsake_text_button_select_s1);
			buttonSelect.setEnabled(true);
			buttonSelect.setVisibility(View.VISIBLE);
			buttonSubmit.setText(R.string.keepsake_text_button_submit_s0);
			buttonSubmit.setEnabled(true);
			buttonSubmit.setVisibility(View.VISIBLE);
			if(userPhoto == null) DLog.v("Just set user thumb to null because userPhoto is null");
			// A null userPhoto clears the image view instead of showing a bitmap.
			previewThumb.setImageBitmap(userPhoto);
			break;
		case S2_SUBMITTING:
			buttonSelect.setText(R.string.keepsake_text_button_select_s1);
			buttonSelect.setEnabled(false);
			buttonSubmit.setText(R.string.keepsake_text_button_submit_s0);
			buttonSubmit.setEnabled(false);
			break;
		case S3_WAIT_SAVE:
			// In S3 and S4 the select button is relabelled Save and the submit button Reset;
			// onClick switches on state to give the same buttons these new meanings.
			buttonSelect.setText(R.string.keepsake_text_button_save);
			buttonSelect.setEnabled(true);
			buttonSubmit.setText(R.string.keepsake_text_button_reset);
			buttonSubmit.setEnabled(true);
			previewThumb.setImageBitmap(resultPhoto);
			break;
		case S4_SAVING:
			buttonSelect.setText(R.string.keepsake_text_button_save);
			buttonSubmit.setText(R.string.keepsake_text_button_reset);
			buttonSubmit.setEnabled(false);
			previewThumb.setImageBitmap(resultPhoto);
			break;
		}
	}
	
	/**
	 * Lets worker threads and popup callbacks refresh the views by running populateState on the UI
	 * thread.
	 */
	private void postPopulateState()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				populateState();
			}
		});
	}

	@Override
	protected void populate()
	{
		Resources res = getResources();
		// Uses the plural description when more than one keepsake is offered.
		description.setText((data.keepsakes.size() > 1)?res.getString(R.string.keepsake_description_multi):res.getString(R.string.keepsake_description));
		for (Keepsake k : data.keepsakes)
		{
			// Previews kept from an earlier load are not downloaded again.
			if(previewMap.get(k.id) != null) continue;
			// The spinner is shown at most once per pass and is hidden in onImageRetreived when
			// the last preview arrives.
			if(!spinnerFrame.isShown()) postShowSpinner();
			// The keepsake is passed as the tag so the callback knows which id the bitmap belongs
			// to.
			ImageCache.retreiveImage(mainHandler, k.preview_url, this, k);
		}
		handleOverlay();
	}
	
	private void handleOverlay()
	{
		// Only for one specific APP_ID: MODE_4G_VENUE_CHECK chooses which venue test applies,
		// inVenue or inVenueStatus, and outside the venue the overlay covers the screen.
		if(Config.APP_ID.equals("NFL_NE")) {
			//venue check
			if(((!BaseConfig.MODE_4G_VENUE_CHECK) && BaseConfig.inVenue()) || (BaseConfig.MODE_4G_VENUE_CHECK && BaseConfig.inVenueStatus()))
			{
				overlayView.setVisibility(View.GONE);
			}
			else
			{
				overlayView.setVisibility(View.VISIBLE);
				// The data null check covers a call before any load; an empty unavailable_text
				// also falls back to the default message.
				if(data != null && data.unavailable_text.length() > 0)
				{
					overlayLabel.setText(data.unavailable_text);
				}
				else
				{
					overlayLabel.setText("This feature is only available inside the venue.");
				}
				// Taps on the overlay reach the final branch of onClick, which acts only in
				// S3_WAIT_SAVE.
				overlayView.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onImageRetreived(String url, Bitmap image, Object keepsake)
	{
		Keepsake k = (Keepsake)keepsake;
		// A null image is not stored, so the size check below stays unmet until that keepsake has
		// a preview.
		if(image != null){
			previewMap.put(k.id, image);
		}
		DLog.v("Data keepsakes size: " + data.keepsakes.size() + " previewMap size: " + previewMap.size() );
		// For example, with three keepsakes the callback that brings previewMap to three entries
		// hides the spinner and sets the state; earlier callbacks only store their bitmap.
		if(previewMap.size() == data.keepsakes.size())
		{
			postHideSpinner();
			// With a single keepsake the picker is skipped: it is selected here and the flow
			// starts at S0_NEED_PHOTO.
			if(data.keepsakes.size() == 1)
			{
				selectedKeepsake = data.keepsakes.get(0);
				state = State.S0_NEED_PHOTO;
			}
			else
			{
				state = State.NEED_PREVIEW;
			}
			populateState();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Select means get a photo in S0 and S1 and save in S3; in other states the tap does
		// nothing here.
		if(v.equals(buttonSelect))
		{
			switch(state)
			{
			case S0_NEED_PHOTO:
			case S1_WAIT_SUBMIT:
				getUserPhoto();
				break;
			case S3_WAIT_SAVE:
				saveResultImage();
				break;
			}
		}
		else if(v.equals(buttonSubmit))
		{
			switch(state)
			{
			// Reset returns to template selection; the earlier photos stay in their fields until
			// they are replaced.
			case S3_WAIT_SAVE:
				state = State.NEED_PREVIEW;
				populateState();
				break;
			case S1_WAIT_SUBMIT:
				// The state moves to S2 and the buttons are disabled before the worker thread
				// starts, so a second tap on submit finds S2 and does nothing.
				state = State.S2_SUBMITTING;
				populateState();
				String minorType = getResources().getString(R.string.analytics_event_minor_keepsake_submit);
				// The key is kept in the inherited field; submitUserPhoto later ends it on success
				// or marks it as an error.
				analyticsKeyRequest = AnalyticsManager.startRequest(getAnalyticsMajorString(), getAnalyticsMinorString(), minorType);
				super.showSpinner();
				(new Thread(){public void run(){submitUserPhoto();}}).start();
				break;
			}
		}
		else if(v.equals(previewThumb))
		{
			if(state == State.NEED_PREVIEW)
			{
				Intent intent = new Intent(this,KeepsakePickLegacyActivity.class);
				// The picker receives the keepsake list under this key and returns its choice
				// under a different key, which onActivityResult reads.
				intent.putExtra("Keepsake Pick Activity extra keepsake data", data.keepsakes);
				startActivityForResult(intent,REQUEST_SELECT_KEEPSAKE);
			}
		}
		else
		{
			switch(state)
			{
			case S3_WAIT_SAVE:
				saveResultImage();
				break;
			}
		}
		
		// Every click, handled above or not, is also passed on to the base class.
		super.onClick(v);
	}
	
	//This method launches a popup to get the source type for the photo (take new or pick library)
	//and launches one of the processes below.
	private void getUserPhoto()
	{
		//In canned mode, only picking a photo is offered
		if(Config.CANNED)
		{
			// With the CANNED config flag set, only the library option and Cancel are offered.
			Popup.actionPopup(
					this, 
					"Choose an image", 
					"Select a photo from your phone library.", 
					//pick
					new Runnable(){public void run(){pickUserPhoto();}}, 
					"Pick Image",
					//cancel
					new Runnable(){public void run(){}}, 
					"Cancel");
		}
		else
		{
			//Offer both taking and picking a photo
			Popup.actionPopup(
					this, 
					"Choose an image source", 
					"Would you like to take a new picture or select one from your phone library?", 
					//pick
					new Runnable(){public void run(){pickUserPhoto();}}, 
					"Pick Image",
					//take
					new Runnable(){public void run(){takeUserPhoto();}}, 
					"Take image",
					//cancel
					new Runnable(){public void run(){}}, 
					"Cancel");
		}
	}
	
	//This method launches the image picker
	private void pickUserPhoto()
	{
		// The state is reset to S0 before the picker opens, so an earlier photo is dropped even if
		// the user cancels.
		clearUserPhoto();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent,REQUEST_PICK_USER_PHOTO);
	}
	
	//This method launches the camera.
	private void takeUserPhoto()
	{
		//The camera saves to external storage and the photo is read back from there
		String time_now = String.valueOf(System.currentTimeMillis());
		// A millisecond timestamp names the file; the URI is null if the media directory is
		// unavailable.
		userPhotoTemporaryPath = getOutputMediaFileUri(this,time_now + ".jpg");
		clearUserPhoto();
		//set the result to be stashed in a file
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,userPhotoTemporaryPath);
	    startActivityForResult(intent, REQUEST_TAKE_USER_PHOTO);
	}
	
	//This method clears the currently stored image.
	private void clearUserPhoto()
	{
		// The bitmap reference is dropped and a collection is requested to free memory before a
		// new photo is decoded.
		userPhoto = null;
		System.gc();
		state = State.S0_NEED_PHOTO;
		// Posted rather than called directly, so the view update runs on the UI thread.
		postPopulateState();
	}
	
	//This method gets activity results. Actually, here, we get the user's photo or pick.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        switch (requestCode)
        {
        case REQUEST_TAKE_USER_PHOTO://The user took a photo
        	DLog.v("Returned to on Activity result");
            if(resultCode == RESULT_OK)
            {
            	// A null path means getOutputMediaFile failed; the popup is posted through
            	// mainHandler with a one-second delay, and the photo is not read.
            	if(userPhotoTemporaryPath == null)
            	{
            		Runnable r = new Runnable(){public void run() { Popup.popup(KeepsakeLegacyActivity.this, "Problem retrieving image", "There was a problem retrieving the image.  Try reducing your camera's resolution."); }};
            		mainHandler.postDelayed(r, 1000);
            		break;
            	}
            	File temporaryFile = new File(userPhotoTemporaryPath.getPath());
            	try
            	{
            		//Use the file to load the bitmap.
            		DLog.v("Trying scale 1");
        			// Decoding is retried at sample sizes 1, 2 and 4 after each OutOfMemoryError;
        			// a sample size of 2 decodes at half width and half height, a quarter of the
        			// pixels. Any success moves the state to S1.
        			userPhoto = decodeFile(userPhotoTemporaryPath.getPath(),1);
        			state = State.S1_WAIT_SUBMIT;
        			populateState();
        		}
            	catch(OutOfMemoryError oom)
            	{
            		try
                	{
                		DLog.v("Trying scale 2");
            			userPhoto = decodeFile(userPhotoTemporaryPath.getPath(),2);
            			state = State.S1_WAIT_SUBMIT;
            			populateState();
            		}
                	catch(OutOfMemoryError oom2)
                	{
                		try
                    	{
                    		DLog.v("Trying scale 4");
                			userPhoto = decodeFile(userPhotoTemporaryPath.getPath(),4);
                			state = State.S1_WAIT_SUBMIT;
                			populateState();
                		}
                    	catch(OutOfMemoryError oom3)
                    	{
                    		DLog.v("Out of memory loading taken photo");
                    		DLog.e("Out of memory loading taken photo", oom3);
                    		Popup.popup(KeepsakeLegacyActivity.this, TITLE_TAKE_MEM_ERROR, MSG_TAKE_MEM_ERROR);
                    	}
                	}
            	}
            	finally
            	{
            		// Runs whatever the outcome: the capture file is deleted, and if userPhoto is
            		// still null (an undecodable file or three memory failures) the retrieve error
            		// is shown and the state returns to S0, so after a third memory failure both
            		// popups appear.
            		temporaryFile.delete();//remove the temporary capture file
            		if(userPhoto == null)
            		{
            			Popup.popup(KeepsakeLegacyActivity.this, TITLE_TAKE_RETRIEVE_ERROR, MSG_TAKE_RETRIEVE_ERROR);
            			state = State.S0_NEED_PHOTO;
            			populateState();
            		}
            		System.gc();
            	}
            }
            break;
        case REQUEST_PICK_USER_PHOTO://The user picked a photo
        	if(resultCode == RESULT_OK)
            {
            	// Starts as null so closeAsset in the finally block is safe even when opening the
            	// descriptor fails.
            	AssetFileDescriptor thePhoto = null;
            	try
            	{
            		DLog.v("Trying scale 1");
        			thePhoto = getContentResolver().openAssetFileDescriptor(data.getData(),"r");
        			// The decoded picture is then scaled down by compressUserPhoto if it is
        			// MAX_IMAGE_WIDTH or wider.
        			userPhoto = compressUserPhoto(decodeFileStream(thePhoto.createInputStream(),1));
            	}
            	catch(FileNotFoundException notFound){
            		DLog.e("Cannot find picked image", notFound);
            		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_ERROR, MSG_PICK_ERROR);
            	}
            	catch(IOException ioError)
            	{
            		DLog.e("Error loading picked image", ioError);
            		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_ERROR, MSG_PICK_ERROR);
            	}
            	catch(OutOfMemoryError oom)
            	{
            		try
                	{
                		DLog.v("Trying scale 2");
    					// The earlier descriptor is closed and a new one opened, because its
    					// stream was already read by the failed decode.
    					closeAsset(thePhoto);
    					thePhoto = getContentResolver().openAssetFileDescriptor(data.getData(),"r");
    					userPhoto = compressUserPhoto(decodeFileStream(thePhoto.createInputStream(),2));
                	}
                	catch(FileNotFoundException notFound2)
                	{
                		DLog.e("Cannot find picked image", notFound2);
                		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_ERROR, MSG_PICK_ERROR);
                	}
                	catch(IOException ioError2)
                	{
                		DLog.e("Error loading picked image", ioError2);
                		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_ERROR, MSG_PICK_ERROR);
                	}
                	catch(OutOfMemoryError oom2)
                	{
                		try
                    	{
                    		DLog.v("Trying scale 4");
        					closeAsset(thePhoto);
        					thePhoto = getContentResolver().openAssetFileDescriptor(data.getData(),"r");
        					userPhoto = compressUserPhoto(decodeFileStream(thePhoto.createInputStream(),4));
                    	}
                    	catch(FileNotFoundException notFound3)
                    	{
                    		DLog.e("Cannot find picked image", notFound3);
                    		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_ERROR, MSG_PICK_ERROR);
                    	}
                    	catch(IOException ioError3)
                    	{
                    		DLog.e("Error loading picked image", ioError3);
                    		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_ERROR, MSG_PICK_ERROR);
                    	}
                    	catch(OutOfMemoryError oom3)
                    	{
                    		DLog.v("Out of memory loading picked image");
                    		DLog.e("Out of memory loading picked image", oom3);
                    		Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_MEM_ERROR, MSG_PICK_MEM_ERROR);
                    	}
                	}
            	}
            	finally
            	{
            		closeAsset(thePhoto);
            		// Unlike the camera path, the picked path sets the state only here, to S1 on
            		// success and to S0 if no bitmap was produced.
            		if(userPhoto == null)
            		{
            			Popup.popup(KeepsakeLegacyActivity.this, TITLE_PICK_RETRIEVE_ERROR, MSG_PICK_RETRIEVE_ERROR);
            			state = State.S0_NEED_PHOTO;
            		}
            		else
            		{
            			state = State.S1_WAIT_SUBMIT;
            		}
            		populateState();
            		System.gc();
            	}
            }
            break;
        case REQUEST_SELECT_KEEPSAKE:
        	if(resultCode == RESULT_OK)
        	{
        		// The picker returns the chosen Keepsake as a serializable extra; the thumbnail
        		// then shows its preview from previewMap.
        		selectedKeepsake = (Keepsake)(data.getSerializableExtra("Keepsake Pick Activity extra selected keepsake"));
        		this.state = State.S0_NEED_PHOTO;
        		populateState();
        	}
        	break;
        }
	}
	
	//These methods aid in getting reduced images
	private Bitmap decodeFile(String path, int scale)
	{
		// inSampleSize shrinks the decoded bitmap by that factor on each side; BitmapFactory
		// returns null when the file cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
	
	private Bitmap decodeFileStream(FileInputStream stream, int scale)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeStream(stream, null, options);
	}
	
	private Bitmap decodeByteArray(byte[] bytes, int scale)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
	
	/**
	 * Accepts null, and close errors are only logged so they never stop the caller's cleanup.
	 */
	private static void closeAsset(AssetFileDescriptor afd)
	{
		if(afd == null) return;
		try { afd.close(); } catch(IOException e) { DLog.e("Error closing picked image", e); }
	}
	
	//This method uploads the user photo.  It also gets the resulting data and stores it in the resultPhoto instance var.
	private void submitUserPhoto()
	{
		// Runs on the worker thread started in onClick and moves the state to S3 on success or
		// back to S1 on any failure.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// JPEG quality 25 on Android's 0 to 100 scale keeps the upload small; a false result skips
		// the upload entirely.
		boolean compressSuccess = userPhoto.compress(Bitmap.CompressFormat.JPEG, 25, out);
		if(compressSuccess)
		{
			byte[] data = out.toByteArray();
			// The keepsake id is appended directly to the submit path to form the URL.
			String url = BaseConfig.BASE_URL + getResources().getString(R.string.LOADING_PATH_KEEPSAKE_SUBMIT) + selectedKeepsake.id;
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "image/jpeg");
			Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.POST, data, headers, null, true);

			// Only on success is the analytics request ended; the failure branch reports the error
			// code instead.
			if (connection.dataValid)
			{
				AnalyticsManager.endRequest(analyticsKeyRequest);
				resultPhotoBytes = connection.data;
				if(resultPhotoBytes != null) DLog.v("returned with data: number of bytes: " + resultPhotoBytes.length);
				else DLog.v("keepsake data returned null");

				try
				{
					DLog.v("Trying to decode returned data, scale 1");

					// A null response gives a null resultPhoto, which the check after the retries
					// turns into an error.
					resultPhoto = (resultPhotoBytes == null) ? null : decodeByteArray(resultPhotoBytes,1);
					state = State.S3_WAIT_SAVE;
				}
				catch(OutOfMemoryError oom)
				{
					try
					{
						DLog.v("Trying to decode returned data, scale 2");
						resultPhoto = decodeByteArray(resultPhotoBytes,2);
						state = State.S3_WAIT_SAVE;
					}
					catch(OutOfMemoryError oom2)
					{
						try
						{
							DLog.v("Trying to decode returned data, scale 4");
							resultPhoto = decodeByteArray(resultPhotoBytes,4);
							state = State.S3_WAIT_SAVE;
						}
						catch(OutOfMemoryError oom3)
						{
							DLog.v("Out of memory decoding result");
							state = State.S1_WAIT_SUBMIT;
							Popup.popup(KeepsakeLegacyActivity.this, "Error downloading image", "An error occurred while downloading your image.  Please try again later.");
						}
					}
				}
				// Covers a null response and bytes that BitmapFactory could not decode; the state
				// returns to S1 so the user can submit again.
				if(state == State.S3_WAIT_SAVE && resultPhoto == null)
				{
					state = State.S1_WAIT_SUBMIT;
					Popup.popup(KeepsakeLegacyActivity.this, "Error downloading image", "An error occurred while downloading your image.  Please try again later.");
				}
			}
			else
			{
				// The popup text comes from the connection's status code, and the same code is
				// sent to analytics.
				Popup.popup(KeepsakeLegacyActivity.this, "Error downloading image", Connection.errorPopupMessage(connection.code));
				AnalyticsManager.errorRequest(analyticsKeyRequest, connection.code);
				state = State.S1_WAIT_SUBMIT;
			}
		}
		else
		{
			Popup.popup(KeepsakeLegacyActivity.this, "Error submitting image", "Unable to send your image.  Please try another image or try again later.");
			state = State.S1_WAIT_SUBMIT;
		}
		// Reached on every normal return, so the views are refreshed and the spinner hidden
		// whatever the result.
		postPopulateState();
		super.postHideSpinner();
	}
	
	//Scales a bitmap so that any large image will be cut to the max size
	private static Bitmap compressUserPhoto(Bitmap source)
	{
		// For example, a 3000 by 2000 bitmap gives a ratio of 0.6667, a width of 1000 and a height
		// of (int)666.7 = 666; a width of 999 is returned unchanged, while exactly 1000 is
		// rescaled to the same size.
		if(source != null && source.getWidth() >= MAX_IMAGE_WIDTH)
		{
			//If we are here, we have a bitmap too large, and will resize it.
			float ratio = (float)source.getHeight()/source.getWidth();
			// Given the branch condition, this always equals MAX_IMAGE_WIDTH.
			int width = Math.min(source.getWidth(),MAX_IMAGE_WIDTH);
			int height = (int)((float)width*ratio);
			//create a new bitmap
			source = Bitmap.createScaledBitmap(source, width, height, false);
		}
		return source;
	}
	
    /**
     * Returns null when getOutputMediaFile cannot provide the directory.
     */
    public static Uri getOutputMediaFileUri(Context context,String filename){
          File file = getOutputMediaFile(context,filename);
          return file == null ? null : Uri.fromFile(file);
    }
	
	//Returns null when the media directory does not exist and cannot be created
	public static File getOutputMediaFile(Context context, String filename){
	    // The directory sits under the external storage root and is named by a string resource.
	    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),context.getResources().getString(R.string.media_directory_name));
	    File mediaFile = new File(mediaStorageDir, filename);
	    // mkdirs runs only when the directory is missing; the file itself is not created here but
	    // by whoever writes to it.
	    if(!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
	        mediaFile = null;
	    }
	    return mediaFile;
	}
    
    //This method saves result image to the device.
	private void saveResultImage() {
	     // S4 is set before the thread starts, and onClick has no S4 case, so further taps on Save
	     // are ignored while saving.
	     state = State.S4_SAVING;
	     super.showSpinner();
	     String minorType = getResources().getString(R.string.analytics_event_minor_keepsake_save);
	     AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minorType);
	     (new Thread(){public void run(){saveResultImageSync();}}).start();
	 }
	
	private void saveResultImageSync()
	{
		 // This String shadows the State field, so the field is reached through this in this
		 // method.
		 String state = Environment.getExternalStorageState();
		 // Storage is written only when the state is MEDIA_MOUNTED; a read-only mount counts as
		 // available but not writable.
		 DLog.v("...External Storage state: " + state);
		 boolean mExternalStorageAvailable;
		 boolean mExternalStorageWriteable;
	     if (Environment.MEDIA_MOUNTED.equals(state)) {
	         // We can read and write the media
	         mExternalStorageAvailable = mExternalStorageWriteable = true;
	     } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	         // We can only read the media
	         mExternalStorageAvailable = true;
	         mExternalStorageWriteable = false;
	     } else {
	         // Something else is wrong. It may be one of many other states, but all we need
	         //  to know is we can neither read nor write
	         mExternalStorageAvailable = mExternalStorageWriteable = false;
	     }
	     if(mExternalStorageAvailable && mExternalStorageWriteable){
	    	 String time_now = String.valueOf(System.currentTimeMillis());
	    	 // Each save gets a new timestamped name, so repeated saves do not overwrite each
	    	 // other.
	    	 File outputFile = getOutputMediaFile(KeepsakeLegacyActivity.this,"image_" + time_now + ".jpg");
	    	 OutputStream os = null;
	         try {
	        	 DLog.v("...Attempting to save file to : " + outputFile.getAbsolutePath());
	             os = new FileOutputStream(outputFile);
	             // Writes the server's bytes as received, not a re-encoded resultPhoto.
	             os.write(resultPhotoBytes);
	             os.close();
	             //notify the media scanner
	             new MediaFileScanner(KeepsakeLegacyActivity.this, outputFile).scanFile();
	             
	             // popupAndPop is used only on success; an IOException below is logged and
	             // shows an error popup, and the spinner is still hidden.
	             Popup.popupAndPop(this, "Image saved", "Image saved successfully!");
	         } catch (IOException e) {
	             // Unable to create file, likely because external storage is
	             // not currently mounted.
	             DLog.v("ExternalStorage Error writing " + outputFile + ": " + e.getMessage());
	             // On the error path the stream is closed here, because the close above may not
	             // have run.
	             if(os != null) try { os.close(); } catch (IOException closeError) { DLog.v("Error closing " + outputFile); }
	             Popup.popup(this, "Unable to Save Image", "An error occurred while saving your image.  Please try again.");
	         }
	     }
	     else{
	    	 DLog.v("Device storage media unavailable: state:" + state);
	    	 Popup.popup(this, "Unable to Save Image", "Device storage media is currently unavailable.  Please check your removable media card and try again.");
	     }
	     // The State field is reached through this because the local String shadows it; every
	     // outcome returns to S3 so the user can save again or reset.
	     this.state = State.S3_WAIT_SAVE;
	     postPopulateState();
	     super.postHideSpinner();
	}

	@Override
	protected int getAnalyticsMajorResource() {
		// Resource id the base class uses as the analytics major string for this screen.
		return R.string.analytics_res_major_keepsake;
	}

}

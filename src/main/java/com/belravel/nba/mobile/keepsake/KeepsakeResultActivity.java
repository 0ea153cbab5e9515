/*
 * Runs a keepsake workflow: it loads a list of keepsake templates, lets the user choose one and
 * supply a photo, gets a finished image, and saves it to device media. The State enum drives the
 * flow. populateState draws each state, and worker threads change state and then queue a redraw
 * through postPopulateState. After a template is picked, the photo comes back in onActivityResult.
 * OVERLAY keepsakes go straight to the save step. Other types are uploaded by
 * submitUserPhotoNetwork, and the server's image becomes the result. Saving either writes the
 * server bytes or moves the temp file, then reset returns to the starting state.
 */
package com.belravel.nba.mobile.keepsake;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Clicks on the thumbnail, both buttons and the overlay arrive in onClick, and WallpaperCache
 * fetch results arrive in onImageRetreived.
 */
public class KeepsakeResultActivity extends LoadingActivity implements View.OnClickListener, ImageCache.ImageCacheListener {
	
	private boolean all_previews_loaded;
	/**
	 * Set by setup: true only when the loaded data holds exactly one keepsake, which is then
	 * selected automatically. In S0, populateState shows a template preview only when this is
	 * true.
	 */
	private boolean single_keepsake;
	
	/**
	 * Built in loadWithNode; while null, loadRequired reports that a load is needed. It is not
	 * retained across rotation, so the list is always reloaded then.
	 */
	private KeepsakeData data;
	// The currently selected keepsake, if applicable.
	private Keepsake selectedKeepsake;
	/**
	 * Path of the photo file returned in onActivityResult. It is decoded for the preview and, for
	 * non-WARP types, renamed to a permanent media file on save.
	 */
	private String photoTempPath;
	private Bitmap previewPhoto;
	/**
	 * Bitmap shown in S1, S3 and S4. It is first decoded from the temp file, and for submitted
	 * keepsakes it is replaced by the decoded server response.
	 */
	private Bitmap resultPhoto;
	// resulting image bytes
	private byte[] resultPhotoBytes;
	
	public static final String EXTRA_FIRST = "FIRST LAUNCH";
	
	/**
	 * Written on both the UI thread and worker threads. The screen only reflects it after
	 * populateState runs, so worker-thread changes are followed by postPopulateState.
	 */
	private State state;
	
	private ImageView previewThumb;
	private TextView previewText, description;
	private Button buttonSubmit, buttonSelect;
	
	/**
	 * onActivityResult never checks the request code; it handles every returning activity by
	 * result code alone.
	 */
	public final static int REQUEST_SELECT_KEEPSAKE = 1;
	
	/**
	 * Normal path: NEED_PREVIEW (no template), then S0 (template chosen, photo needed), then S1
	 * (photo back, being submitted or submission failed), then S3 (result ready to save or reset),
	 * then S4 (writing the file).
	 */
	public static enum State {
		NEED_PREVIEW,
		S0_NEED_PHOTO,
		S1_EDIT,
		S2_SUBMITTING,
		S3_WAIT_SAVE,
		S4_SAVING;
	}
	
	/**
	 * Result codes a child activity may return instead of RESULT_OK. Each shows a popup and
	 * resets; any other non-OK code, such as RESULT_CANCELED, is ignored.
	 */
	public final static int RESULT_MEMORY_ERROR = 291, RESULT_WRITE_ERROR = 292;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DLog.v("Calling onCreate() in Result Activity");
		// The state and the current result survive a configuration change. The image cache is cleared only on
		// a fresh start, so a rotation keeps previews that are already cached.
		Object[] retained = (Object[])getLastCustomNonConfigurationInstance();
		// The indexes here must match the array order built in
		// onRetainCustomNonConfigurationInstance; changing one without the other would cast the
		// wrong object.
		State _state = retained == null ? null : (State)retained[0];
		if (_state == null) {
			ImageCache.clearCache();
			DLog.v("state was null");
			this.state = State.NEED_PREVIEW;
		} else {
			state = _state;
			selectedKeepsake = (Keepsake)retained[1];
			photoTempPath = (String)retained[2];
			resultPhoto = (Bitmap)retained[3];
			resultPhotoBytes = (byte[])retained[4];
			DLog.v("Found state in on create: " + state);
		}

		// Restoring first means state is already set when the superclass begins its own setup.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The state, the selected keepsake and the current result are carried over. Data starts as null
		// again, so loadRequired() forces a reload after a rotation.
		return new Object[] { state, selectedKeepsake, photoTempPath, resultPhoto, resultPhotoBytes };
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DLog.v("CALLING ON DESTROY IN RESULT ACTIVITY");
	}
	
	@Override
	protected void populateViews() {
		// Inflates the layout and wires the three clickable views to this activity before drawing;
		// populateState dereferences all of these fields.
		setContentView( R.layout.keepsake_activity );
		
		buttonSelect = (Button)findViewById( R.id.keepsake_button_select_photo );
		buttonSelect.setOnClickListener( this );
		buttonSubmit = (Button)findViewById( R.id.keepsake_button_submit );
		buttonSubmit.setOnClickListener( this );
		previewThumb = (ImageView)findViewById( R.id.keepsake_result_thumb );
		previewThumb.setOnClickListener( this );
		description = (TextView)findViewById( R.id.keepsake_description );
		previewText = (TextView)findViewById( R.id.keepsake_result_text );
		
		populateState();
	}
	
	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle( R.string.keepsake_titlebar_title );
	}
	
	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_KEEPSAKE;
	}
	
	@Override
	protected boolean usesRefreshButton() {
		return true;
	}
	
	@Override
	protected void loadWithNode(Node n) {
		// Once this runs, loadRequired returns false until the activity is recreated.
		data = new KeepsakeData( n );
	}
	
	@Override
	protected boolean loadRequired() {
		return data == null;
	}
	
	private void populateState() {
		DLog.v("Calling populateState() for state: " + state);
		// Touches views, so it must run on the UI thread; worker threads go through
		// postPopulateState instead.
		switch (state) {
		case NEED_PREVIEW: 		
			buttonSelect.setEnabled( false );	
			buttonSelect.setVisibility( View.INVISIBLE );
			buttonSubmit.setEnabled( false );
			buttonSubmit.setVisibility( View.INVISIBLE );
			previewThumb.setImageResource(R.drawable.keepsake_photo_missing);
			previewText.setText( R.string.keepsake_text_button_select_template );
			previewText.setVisibility( View.VISIBLE );
			break;
		case S0_NEED_PHOTO:
			buttonSelect.setText( R.string.keepsake_text_button_select_s0 );
			buttonSelect.setEnabled( true );
			buttonSelect.setVisibility( View.VISIBLE );
			buttonSubmit.setText( R.string.keepsake_text_button_submit_s0 );
			buttonSubmit.setEnabled( false );
			buttonSubmit.setVisibility( View.INVISIBLE );
			// show the preview for the selected keepsake
			// problem: we may not have loaded the full photo yet.
			/* check if the preview is loaded, if it is and single keepsake, show it. Else,
			 * show a spinner while it is retrieved. */
			if (single_keepsake && selectedKeepsake != null) {
				// A preview cached earlier (for example by the pre-cache loop in populate) is
				// shown at once. Otherwise the spinner stays until onImageRetreived hides it.
				if (WallpaperCache.containsImageForUrl(selectedKeepsake.preview_url)) {
					previewThumb.setImageBitmap( WallpaperCache.cachedImageForUrl(selectedKeepsake.preview_url) );
				} else {
					showSpinner();
					// The keepsake is passed as a tag and comes back as the third argument of
					// onImageRetreived, where it is matched against the current selection.
					WallpaperCache.retreiveImage( mainHandler, selectedKeepsake.preview_url, this, selectedKeepsake );
				}
			}
			previewText.setVisibility( View.INVISIBLE );
			break;
		case S1_EDIT:
			buttonSelect.setText( R.string.keepsake_text_button_select_s1 );
			buttonSelect.setVisibility( View.INVISIBLE );
			buttonSubmit.setText( R.string.keepsake_text_button_submit_s0 );
			buttonSubmit.setEnabled( true );
			buttonSubmit.setVisibility( View.INVISIBLE );
			
			if (resultPhoto == null) {
				DLog.v("Just set user thumb to null because userPhoto is null");
			} 
			// A null resultPhoto clears the thumbnail rather than failing.
			previewThumb.setImageBitmap( resultPhoto );
			
			previewText.setVisibility( View.INVISIBLE );
			break;
		case S2_SUBMITTING:			
			buttonSelect.setText( R.string.keepsake_text_button_select_s1 );
			buttonSelect.setEnabled( false );
			buttonSelect.setVisibility( View.INVISIBLE );
			buttonSubmit.setText( R.string.keepsake_text_button_submit_s0 );
			buttonSubmit.setEnabled( false );
			buttonSubmit.setVisibility( View.INVISIBLE );
			break;
		case S3_WAIT_SAVE:
			buttonSelect.setText( R.string.keepsake_text_button_save );
			buttonSelect.setEnabled( true );
			buttonSelect.setVisibility( View.VISIBLE );
			buttonSubmit.setText( R.string.keepsake_text_button_reset );
			buttonSubmit.setEnabled( true );
			buttonSubmit.setVisibility( View.VISIBLE );
			previewThumb.setImageBitmap( resultPhoto );
			previewText.setVisibility( View.INVISIBLE );
			
			BitmapUtils.memoryCheck();
			break;
		case S4_SAVING:
			buttonSelect.setText( R.string.keepsake_text_button_save );
			buttonSubmit.setVisibility( View.VISIBLE );
			buttonSubmit.setText( R.string.keepsake_text_button_reset );
			buttonSubmit.setEnabled( false );
			buttonSubmit.setVisibility( View.VISIBLE );
			previewThumb.setImageBitmap( resultPhoto );
			previewText.setVisibility( View.INVISIBLE );
			
			break;
		}
	}
	private void postPopulateState() {
		// runOnUiThread runs the redraw immediately when already on the UI thread and posts it
		// otherwise, so any thread can call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateState();
			}
		});
	}
	@Override
	protected void populate() {
		super.populate();
		Resources res = getResources();
		// Several keepsakes select the multi-template text; one or zero keepsakes select the
		// single text.
		description.setText( data.keepsakes.size() > 1 ? res.getString(R.string.keepsake_description_multi) : res.getString(R.string.keepsake_description) );
		DLog.v("Calling populate()");
		// setup only re-derives the state while no photo has been taken, so a refresh or rotation
		// during S1, S3 or S4 keeps the result in progress.
		if (state == State.NEED_PREVIEW || state == State.S0_NEED_PHOTO) {
			setup();
		}
		// pre-cache the preview image of every keepsake
		for (Keepsake k : data.keepsakes) {
			DLog.v("Retrieving keepsake preview");
			// Every preview is queued so that a later selection, or the S0 preview, can be served
			// from the cache.
			WallpaperCache.cacheImage( mainHandler, k.preview_url, k );
		}
		handleOverlay();
	}
	
	private void handleOverlay() {
		// Applies to one app id only. The venue check is picked by MODE_4G_VENUE_CHECK; outside
		// the venue the overlay covers the screen, and its clicks reach onClick.
		if (Config.APP_ID.equals("NFL_NE")) {
			if (!BaseConfig.MODE_4G_VENUE_CHECK && BaseConfig.inVenue()) {
				overlayView.setVisibility(View.GONE);
			} else if (BaseConfig.MODE_4G_VENUE_CHECK && BaseConfig.inVenueStatus()) {
				overlayView.setVisibility(View.GONE);
			} else {
				overlayView.setVisibility(View.VISIBLE);
				// Falls back to the built-in message when data is not loaded yet or its text is
				// empty.
				if (data != null && data.unavailable_text.length() > 0) {
					overlayLabel.setText(data.unavailable_text);
				} else {
					overlayLabel.setText("This feature is only available inside the venue.");
				}
				overlayView.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onImageRetreived(String url, final Bitmap image, Object keepsake) {
		// View changes are posted to the UI thread. A reply for a keepsake other than the current
		// selection is ignored, so a late fetch cannot replace a newer preview.
		Keepsake k = (Keepsake)keepsake;
		// not sure what we want to do if this is not the selected keepsake (if a new item was selected before the current one returns).
		if ( selectedKeepsake != null && selectedKeepsake.id.equals( k.id ) ) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null image leaves the current thumbnail in place, but the spinner is still
					// hidden.
					if (image != null) {
						previewThumb.setImageBitmap( image );
					}
					hideSpinner();
				}
			});
			if (image != null) {
				BitmapUtils.memoryCheck(image);
			}
		}
	}
	
	private void setup() {
		// Does nothing until data is loaded. With exactly one keepsake it selects that one and
		// moves to S0. With zero or several (say 3) it moves to NEED_PREVIEW, and the user must
		// tap the thumbnail to pick a template.
		if (data != null) {
			if ( data.keepsakes.size() == 1 ) {
				selectedKeepsake = data.keepsakes.get(0);
				state = State.S0_NEED_PHOTO; 
				single_keepsake = true;
			} else {
				state = State.NEED_PREVIEW; 
				single_keepsake = false;
			}
			postPopulateState();			
			BitmapUtils.memoryCheck();
		}
	}
		
	public void onClick(View v) {
		// Only the views and states handled below do anything; super.onClick always runs last, so
		// base-class handlers still see every click.
		if ( v.equals( previewThumb ) ) {
			if (state == State.NEED_PREVIEW) {
				Intent i = new Intent(this, KeepsakePickActivity.class);
				// Passes the whole list so the picker can offer every template.
				i.putExtra( "Keepsake Pick Activity extra keepsake data", data.keepsakes );				
				startActivityForResult( i, REQUEST_SELECT_KEEPSAKE );
			}
		}
		else if (v.equals(buttonSelect)) {
			// change type of click based on the state
			switch (state) {
			case NEED_PREVIEW:
				break;
			case S0_NEED_PHOTO:
				// need to pull up the photo picker activity
				KeepsakePickActivity.getUserPhoto( this, selectedKeepsake );
				// photo picker activity should eventually produce an intent that starts
				// the edit activity, the result of which should be processed in onActivtyResult
				break;
			case S1_EDIT:
				break;
			case S2_SUBMITTING:
				break;
			case S3_WAIT_SAVE:
				// Put up spinning progress.
				// Write to media file.
				// scan the media file.
				// Alert user of save success/failure.
				// reset.
				saveResultImage();
				break;
			}
		}
		else if (v.equals(buttonSubmit)) { 
			DLog.v("Calling on click for buttonSubmit in Result Activity");
			switch (state) {
			case NEED_PREVIEW:
				break;
			case S0_NEED_PHOTO:
				break;
			case S1_EDIT:
				break;
			case S2_SUBMITTING:
				break;
			case S3_WAIT_SAVE:
				// start over.
				reset();
				break;
			}
		}
		super.onClick(v);
	}
	
	private void reset(){
		// Drops the selection and result, then lets setup re-derive the start state from the data
		// that is still loaded. With a single keepsake that means S0 with it reselected again.
		selectedKeepsake = null;
		resultPhotoBytes = null;
		resultPhoto = null;
		// Asks the runtime to reclaim the large bitmap and byte array just released.
		System.gc();
		setup();
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		DLog.v("Returned to on Activity result in Result Activity: requestCode: " + requestCode + " resultCode: " + resultCode
					+ " for Activity: " + this.hashCode());
		System.gc();
		if (resultCode == RESULT_OK) {
			DLog.v("Calling onActivityResult() in Result Activity");
			// On RESULT_OK the returning activity supplies both the chosen keepsake and the photo
			// file path as extras.
			selectedKeepsake = (Keepsake)data.getSerializableExtra("Keepsake Edit Activity extra selected keepsake");
			photoTempPath = data.getStringExtra( "Keepsake Edit Activity extra keepsake file uri" );
			if (photoTempPath == null) {
				DLog.v("PHOTO TEMP PATH NULL");
			}
			
			resultPhoto = BitmapUtils.decodeFile( photoTempPath, 4 );
			if (resultPhoto != null) {
				DLog.v("Result photo preview size: width: " + resultPhoto.getWidth() + " height: " + resultPhoto.getHeight());
			}
			
			// OVERLAY results are already final on the device, so they skip the network and go
			// straight to S3; every other type goes to S1 and is uploaded.
			if (selectedKeepsake.type == Keepsake.Type.OVERLAY) {
				state = State.S3_WAIT_SAVE;
				postPopulateState();
			} else {
				// Change state, populate, then submit on a background thread.
				state = State.S1_EDIT;
				postPopulateState();
				postShowSpinner();
				
				// The upload runs off the UI thread and ends with postPopulateState and
				// postHideSpinner, so the screen catches up when it finishes.
				new Thread() {
					public void run() {
						submitUserPhotoNetwork();
					}
				}.start();
			}
		} else if (resultCode == RESULT_MEMORY_ERROR) {
			// In state less compliant method, would probably repop the pick activity at this point.
			Popup.popup(this, "Problem Creating Keepsake", "There was a problem creating your keepsake.  It may have been due to the use of an image that exceeded the memory limits of this application." +
					"  Please try again, reducing the resolution setting of your camera or choosing a smaller image file.");
			// reset is posted to the UI thread, which returns to the start state for the loaded
			// data.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					DLog.v("Calling reset() due to returning from a memory error");
					reset();
				}
			});
		} else if (resultCode == RESULT_WRITE_ERROR) {
			Popup.popup(this, "Problem Creating Keepsake", "There was a problem creating your keepsake.  It may have been due to your device media card or storage being unavailble for use.  Please try again.");
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					DLog.v("Calling reset() due to returning from a file write error");
					reset();
				}
			});
		}
	}
	
	private void saveResultImage() {
		// Marks the save in progress, shows the spinner and records the analytics event on the UI
		// thread, then does the file work on a worker thread.
		state = State.S4_SAVING;
		super.showSpinner();
		String minorType = KeepsakeResultActivity.this.getResources().getString(R.string.analytics_event_minor_keepsake_save);
		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minorType);
		new Thread() {
			public void run() {
				// A WARP result exists only as the server bytes, so they are written out. Any
				// other type already sits in the temp file, which is moved instead.
				if (selectedKeepsake.type == Keepsake.Type.WARP) {
					saveResultImageSync();
				} else {
					renameTempToPermanent();
				}
			}
		}.start();
	}
	
	private void renameTempToPermanent() {
		File from = new File(photoTempPath);
		// The file name is built from the current time in milliseconds; for example 12345 gives
		// "image_12345.jpg".
		String time_now = String.valueOf( System.currentTimeMillis() );
		File to = FileSystemUtils.getOutputMediaFile(this, getResources().getString(R.string.media_directory_name),
				"image_" + time_now + ".jpg");
		boolean success = false;
		// Success requires that the temp file exists and that renameTo returns true.
		if (from.exists()) {
			success = from.renameTo(to);
		}
		// After a successful rename the source no longer exists, so this deletes the temp file
		// only when the move failed.
		if ( from.exists() ) {
			from.delete();
		}
		// The scan runs whether or not the rename succeeded.
		new MediaFileScanner(this, to).scanFile();
		if (success) {
			Popup.popup( this, "Image saved", "Image saved successfully!" );
		}
		else {
			Popup.popup( this, "Unable to Save Image", "There was a problem saving your image.  Please try again." );
		}
		// Whatever the outcome, the spinner is hidden and reset is posted, so the next save starts
		// over.
		super.postHideSpinner();
		
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				reset();
			}
		});
	}
	
	private void saveResultImageSync() {
		String storageState = Environment.getExternalStorageState();
		DLog.v("...External Storage state: " + storageState);
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
	    // Only MEDIA_MOUNTED gives both flags; MEDIA_MOUNTED_READ_ONLY gives available but not
	    // writeable, which still fails the check below.
	    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    }
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } 
	    else {
	        // Something else is wrong. It may be one of many other states, but all we need to
	        //  know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    
	    	if (mExternalStorageAvailable && mExternalStorageWriteable) {
	    		String time_now = String.valueOf( System.currentTimeMillis() );
	    		File file = FileSystemUtils.getOutputMediaFile(this, getResources().getString(R.string.media_directory_name), "image_" + time_now + ".jpg");
	    		try {
	    			DLog.v("...Attempting to save file to : " + file.getAbsolutePath());
	    			// The finally block closes the stream even if the write throws; an IOException
	    			// from opening, writing or closing lands in the catch.
	    			OutputStream os = new FileOutputStream( file );
	    			try {
	    				os.write( resultPhotoBytes );
	    			} finally {
	    				os.close();
	    			}
	    			new MediaFileScanner(this, file).scanFile();
	    			Popup.popup( this, "Image saved", "Image saved successfully!" );
	    		} catch (IOException e) {
	    			Popup.popup( this, "Unable to Save Image", "There was a problem saving your image.  Please try again." );
	    			DLog.v("ExternalStorage Error writing " + file + ": " + e.getMessage());
	    		}
	    	} else {
	    		DLog.v("Device storage media unavailable: state:" + storageState);
	    		Popup.popup( this, "Unable to Save Image", "Device storage media is currently unavailable.  Please check your removable media card and try again.");
	    	}
		// The spinner is hidden and reset is posted on success, on a write error and on
		// unavailable storage alike.
		super.postHideSpinner();
		
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				reset();
			}
		});
	}
	
	private void submitUserPhotoNetwork() {
		
		// Runs on a worker thread. The photo is sent as JPEG at quality 25 in a POST request, and
		// every failure path leaves state at S1 with a popup.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The null check comes first, so a missing bitmap counts as a compress failure instead of
		// throwing.
		boolean compressSuccess = resultPhoto != null && resultPhoto.compress(Bitmap.CompressFormat.JPEG, 25, out);
		if (compressSuccess) {
			byte[] jpegBytes = out.toByteArray();
			// The keepsake id is appended last; for example, a submit path "/submit/" with id "7"
			// gives BASE_URL + "/submit/7".
			String url = BaseConfig.BASE_URL + getResources().getString(R.string.LOADING_PATH_KEEPSAKE_SUBMIT) + selectedKeepsake.id;
			Map<String,String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "image/jpeg");
			Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.POST, jpegBytes, headers, null, true);
			if (connection.dataValid) {
				AnalyticsManager.endRequest(analyticsKeyRequest);
				
				// The raw response bytes are kept for saveResultImageSync to write; the decoded
				// bitmap is only for display.
				resultPhotoBytes = connection.data;
				if (resultPhotoBytes != null) {
					DLog.v("returned with data: number of bytes: " + resultPhotoBytes.length);
				} else {
					DLog.v("keepsake data returned null");
				}
				// decode the returned image for the preview
				try {
					// Each OutOfMemoryError retries with the next argument, 1 then 2 then 4. State
					// becomes S3 only after a decode completes, and a third failure drops back to
					// S1.
					DLog.v("Trying to decode returned data, scale 1");
					resultPhoto = BitmapUtils.decodeByteArray(resultPhotoBytes, 1);
					state = State.S3_WAIT_SAVE;
				} catch (OutOfMemoryError e) {
					try {
						DLog.v("Trying to decode returned data, scale 2");
						resultPhoto = BitmapUtils.decodeByteArray(resultPhotoBytes, 2);
						state = State.S3_WAIT_SAVE;
					} catch (OutOfMemoryError e1) {
						try {
							DLog.v("Trying to decode returned data, scale 4");
							resultPhoto = BitmapUtils.decodeByteArray(resultPhotoBytes, 4);
							state = State.S3_WAIT_SAVE;
						} catch (OutOfMemoryError e2) {
							DLog.v("Out of memory decoding result");
							state = State.S1_EDIT;
							Popup.popup(this, "Error downloading image", "An error occurred while downloading your image.  Please try again later.");
						}
					}
				}
			} else {
				// The popup text comes from the connection's code, and the same code is reported
				// to analytics as the request error.
				Popup.popup(this, "Error downloading image", Connection.errorPopupMessage(connection.code));
				AnalyticsManager.errorRequest(analyticsKeyRequest, connection.code);
				state = State.S1_EDIT;
			}
		} else {
			Popup.popup(this, "Error submitting image", "Unable to send your image.  Please try another image or try again later.");
			state = State.S1_EDIT;
		}
		postPopulateState();
		super.postHideSpinner();
	}

    /**
     * Names the analytics section for this screen; saveResultImage sends its save event under this
     * major string.
     */
    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_keepsake;
    }
}

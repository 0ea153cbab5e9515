/*
 * Gets a photo from the camera or the image picker and turns it into a keepsake image, which is
 * written to one temporary JPEG file and returned to the caller. The mode and the chosen keepsake
 * come from the launching intent. onActivityResult moves the state to S1_EDIT and runs
 * populateState, which does one of two things: for an overlay keepsake it loads the overlay
 * through WallpaperCache for editing; for any other keepsake it encodes the photo at once and
 * finishes. For overlays, the submit button draws the overlay onto the decoded photo on a worker
 * thread using the view's matrix, writes the file and finishes with a result code. Mode, state,
 * keepsake and paths go into a retain map so that a recreated instance can rebuild the same state.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.activity.landscape.LandscapeEligibleActivity;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.nba.mobile.keepsake.KeepsakeResultActivity.State;
import com.belravel.nba.mobile.util.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click listener for its own submit button and as the listener that receives the
 * overlay bitmap from the image cache.
 */
public class KeepsakeEditActivity extends LandscapeEligibleActivity implements View.OnClickListener, ImageCache.ImageCacheListener {
	/**
	 * The title and message constants pair up by prefix as arguments for Popup.popup, with TAKE
	 * for the camera path and PICK for the picker path.
	 */
	public static final String TITLE_TAKE_RETRIEVE_ERROR = "Error Retrieving Photo";
	public static final String MSG_TAKE_RETRIEVE_ERROR = "There was a problem retrieving the photo just taken.  You can retrieve it by choosing \"Pick Image\" and navigating to the photo, or you can try taking another one.";
	
	public static final String TITLE_TAKE_ERROR = "Unable to take picture";
	public static final String MSG_TAKE_ERROR = "An error occured while taking a picture.  Please pick a photo from your library or try again";
	
	public static final String TITLE_TAKE_MEM_ERROR = "Unable to use picture";
	public static final String MSG_TAKE_MEM_ERROR = "The picture taken is too large for this app to import. Try reducing your camera's resolution settings and try again.";
	
	public static final String TITLE_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
	public static final String MSG_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
	
	public static final String TITLE_PICK_ERROR = "Unable to load picture";
	public static final String MSG_PICK_ERROR  = "An error occured while loading your picture.  Please take a photo with your camera or try again";
	
	public static final String TITLE_PICK_MEM_ERROR = "Unable to load picture";
	public static final String MSG_PICK_MEM_ERROR = "The chosen photo is too large for this app to import. Please choose a photo with a smaller file size, or take a picture with your camera on a lower resolution setting.";
	
	/**
	 * onCreate reads the photo mode and selected keepsake extras, and setResultAndFinish writes
	 * the selected keepsake and file path extras to the result intent.
	 */
	public static final String EXTRA_KEEPSAKE_PHOTO_MODE = "Keepsake Edit Activity extra photo mode";
	public static final String EXTRA_KEEPSAKE_SELECTED = "Keepsake Edit Activity extra selected keepsake";
	public static final String EXTRA_KEEPSAKE_RESULT_BYTES = "Keepsake Edit Activity extra result bytes";
	public static final String EXTRA_KEEPSAKE_FILE_URI = "Keepsake Edit Activity extra keepsake file uri";
	/**
	 * This one file name is both the camera's output target and the destination of the finished
	 * keepsake, so in camera mode the result overwrites the captured photo.
	 */
	public static final String TEMP_FILE_NAME = "temp.jpg";
	
	public enum SelectMode {TAKE_PHOTO, PICK_PHOTO;
		/**
		 * Any string other than the exact TAKE_PHOTO name maps to PICK_PHOTO. A null string throws
		 * NullPointerException from equals, so the intent must carry the mode extra.
		 */
		public static SelectMode fromString(String s){
			if (s.equals(TAKE_PHOTO.name())){
				return TAKE_PHOTO;
			}
			return PICK_PHOTO;
		}
	}
	private SelectMode mode;
	/**
	 * S0_NEED_PHOTO until a photo is in hand, then S1_EDIT; populateState branches on it, and
	 * onClick only builds a keepsake in S1_EDIT.
	 */
	private State state = State.S0_NEED_PHOTO;

	private View submitButton;
	/**
	 * Stops a second build thread from starting while one is running; it is cleared on the UI
	 * thread after the build finishes.
	 */
	private boolean submitting;

	private LinearLayout frame;
	private PanZoomOverlayImageView keepsakeView;
	private HashMap<Keepsake, ImageView> thumbMap = new HashMap<Keepsake, ImageView>();
	private HashMap<View, Keepsake> buttonMap = new HashMap<View, Keepsake>();
	/**
	 * Set by onImageRetreived; onClick ignores the submit button while it is null.
	 */
	private Bitmap overlayPhoto;
	private Bitmap userPhoto;
	/**
	 * Only the width and height are filled in, copied from the decoded user photo when the
	 * keepsake is built.
	 */
	private BitmapFactory.Options userPhotoBounds;
	private byte[] userPhotoBytes;
	/**
	 * JPEG bytes of the finished keepsake: quality 100 for non-overlay keepsakes, 50 for
	 * composited ones.
	 */
	private byte[] resultPhotoBytes;
	private ArrayList<Keepsake> keepsakes;
	/**
	 * Set in both modes because the finished keepsake is always written to this Uri and its path
	 * is returned; in camera mode it is also where the camera saves the photo.
	 */
	private Uri userPhotoTemporaryPath;
	private static final int REQUEST_TAKE_USER_PHOTO = 1;
	private static final int REQUEST_PICK_USER_PHOTO = 2;
	private Keepsake selectedKeepsake;
	private Uri pickedPhotoPath;
	/**
	 * Filesystem path read from the MediaStore DATA column of the picked image; in PICK_PHOTO mode
	 * the photo is decoded from this path rather than from the Uri.
	 */
	private String pickedPhotoPathString;
	private FileInputStream userPhotoFileStream;
	
	/**
	 * Written by setKeepsakeResultBytes on the worker thread and by populateState, then read when
	 * the result code is chosen; it stays false until a write succeeds.
	 */
	private boolean write_success;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		
		BitmapUtils.memoryCheck();
		
		// On a fresh start the mode, keepsake and state come from the intent before super.onCreate
		// runs; a recreated instance skips this and keeps whatever values the fields already hold.
		if (savedInstanceState == null){
			mode = SelectMode.fromString(intent.getStringExtra(EXTRA_KEEPSAKE_PHOTO_MODE));
			selectedKeepsake = (Keepsake) intent.getSerializableExtra(EXTRA_KEEPSAKE_SELECTED);
			state = State.S0_NEED_PHOTO;
		}
		super.onCreate(savedInstanceState);
		
		// A fresh start launches the camera or picker right away; a recreated instance instead
		// rebuilds its screen from its state without launching either again.
		if (savedInstanceState == null){
			if (mode == SelectMode.PICK_PHOTO){
				pickUserPhoto();
			}
			else{
				takeUserPhoto();
			}
		}
		else{
			populateState();
		}
	}
	
	private boolean resumed;
	private boolean paused;
	
	@Override
	public void onResume(){
		super.onResume();
		resumed = true;
		paused = false;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		resumed = false;
		paused = true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dropping the photo reference and requesting a collection lets the large decoded bitmap
		// be reclaimed once the activity is gone.
		userPhoto = null;
		System.gc();
	}
	
	@Override
	protected void saveConfigInfo(HashMap<String, Object> retainMap) {
		super.saveConfigInfo(retainMap);
		retainMap.put("EDIT ACTIVITY MODE", mode);
		retainMap.put("EDIT ACTIVITY STATE", state);
		retainMap.put("SELECTED KEEPSAKE", selectedKeepsake);
		retainMap.put("USER PHOTO TEMPORARY PATH", userPhotoTemporaryPath);
		retainMap.put("USER PHOTO BOUNDS", userPhotoBounds);
		retainMap.put("USER PHOTO BYTES", userPhotoBytes);
		retainMap.put("PICKED USER PHOTO PATH", pickedPhotoPath);
		retainMap.put("PICKED USER PHOTO PATH STRING", pickedPhotoPathString);
		
	}
	@Override
	protected void retrieveConfigInfo(HashMap<String, Object> retainMap) {
		super.retrieveConfigInfo(retainMap);
		mode =  (SelectMode) retainMap.get("EDIT ACTIVITY MODE");
		state =  (State) retainMap.get("EDIT ACTIVITY STATE");
		selectedKeepsake =  (Keepsake) retainMap.get("SELECTED KEEPSAKE");
		userPhotoTemporaryPath =  (Uri) retainMap.get("USER PHOTO TEMPORARY PATH");
		userPhotoBounds =  (BitmapFactory.Options) retainMap.get("USER PHOTO BOUNDS");
		userPhotoBytes =  (byte[]) retainMap.get("USER PHOTO BYTES");
		pickedPhotoPath =  (Uri) retainMap.get("PICKED USER PHOTO PATH");
		pickedPhotoPathString =  (String) retainMap.get("PICKED USER PHOTO PATH STRING");
	}

	@Override
	protected void populateTitlebar() {
		titlebar.setCenterTitle("Edit Your Keepsake");
		// In portrait the submit control is an icon button in the title bar; in landscape it comes
		// from the layout and may be absent, in which case submitButton stays null and onClick
		// never matches it.
		if (isPortraitOrientation()){
			submitButton = titlebar.setRightIconButton(R.drawable.icon_check, this, Config.RESOURCE_VERSION);
		}
		else{
			submitButton = findViewById(R.id.keepsake_submit_landscape);
			if (submitButton != null){
				submitButton.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void populateViews() {
		// keepsakeView is assigned only here, so populateState and onClick need this to have run
		// before they use the view.
		setContentView(R.layout.keepsake_edit_activity);
		keepsakeView = (PanZoomOverlayImageView) findViewById(R.id.keepsake_edit_frame);

	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_keepsake_select;
	}
	
	
	private void populateState(){
		// S0 just redraws the empty editor. In S1 an overlay keepsake gets the photo as the editor
		// background and requests its overlay image, whose arrival onImageRetreived handles; any
		// other keepsake is decoded, encoded, written to the temporary file and returned at once,
		// with no editing.
		switch (state){
		case S0_NEED_PHOTO:
				keepsakeView.postInvalidate();
			break;
		case S1_EDIT:
			if (selectedKeepsake.type == Keepsake.Type.OVERLAY){
				DLog.v("Setting user photo in keepsake view: photo is null: " + (userPhoto == null));
				if (mode == SelectMode.TAKE_PHOTO){
					if (userPhotoTemporaryPath != null){
						// Camera mode reads the photo from the Uri the camera wrote to; picker
						// mode reads from the resolved filesystem path.
						keepsakeView.setBackgroundFromUri(userPhotoTemporaryPath);
					}
					else{DLog.v("DID NOT SET BACKGROUND DATA");}
					
				}
				else{
					if (pickedPhotoPathString != null){
						keepsakeView.setBackgroundFromPath(pickedPhotoPathString);
					}
					else{DLog.v("DID NOT SET BACKGROUND DATA");}
				}
				// The activity is passed as the listener and the keepsake as the tag object, so
				// onImageRetreived later receives the preview URL and can check it against the
				// selected keepsake.
				WallpaperCache.retreiveImage(mainHandler, selectedKeepsake.preview_url, this, selectedKeepsake);
				return;
			}
			else{
				// Non-overlay keepsakes use the user photo as-is
				userPhoto = userPhotoForSelectMode(mode);
				if (userPhoto != null){
					resultPhotoBytes = BitmapUtils.bytesFromBitmap(userPhoto, CompressFormat.JPEG, 100);
					write_success = writeBitmapToFile(userPhotoTemporaryPath, resultPhotoBytes);
					
					setResultAndFinish(true, write_success);
				}
				else{
					// A failed decode reports RESULT_MEMORY_ERROR; write_success still holds its
					// earlier value, but setResultAndFinish ignores it in this branch.
					setResultAndFinish(false, write_success);
				}

			}
		}
	}
	
	
	private void postPopulateState(){
		// runOnUiThread runs the work immediately when called on the UI thread, as from
		// onActivityResult, and posts it to the UI thread otherwise.
		runOnUiThread(new Runnable(){
			public void run(){
				populateState();
			}
		});
	
	}
	
	
	public void onImageRetreived(String url, final Bitmap image, final Object object) {
		// Results for any other URL are ignored, so only the overlay for the selected keepsake
		// reaches the editor. The view update goes through runOnUiThread so the view is only
		// touched on the UI thread, whichever thread the cache calls back on.
		if (url.equals(selectedKeepsake.preview_url)){
			overlayPhoto = image;
			state = State.S1_EDIT;
			runOnUiThread(
					new Runnable(){
						public void run(){
							keepsakeView.setOverlay(image);
							hideSpinner();
						}
					}
				);
		}
	}

	/**
	 * Resolves the temp.jpg location inside the media directory named by the media_directory_name
	 * string resource; every call yields the same file.
	 */
	public static Uri getTemporaryImageFilePath(Context context){
		return FileSystemUtils.getOutputMediaFileUri(context, context.getResources().getString(R.string.media_directory_name), TEMP_FILE_NAME);
	}

	
	protected void pickUserPhoto(){
		// The temporary Uri is set even when picking, because the finished keepsake is written
		// there and its path is returned to the caller.
		userPhotoTemporaryPath = getTemporaryImageFilePath(this);
		clearUserPhoto();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_USER_PHOTO);
	}

	protected void takeUserPhoto(){
		
		userPhotoTemporaryPath = getTemporaryImageFilePath(this);
		clearUserPhoto();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera saves the full photo into the temporary file, so
		// onActivityResult reads that file rather than the returned intent data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, userPhotoTemporaryPath);					
		startActivityForResult(intent, REQUEST_TAKE_USER_PHOTO);
		
	}
	
	protected void clearUserPhoto(){
		// Resets to S0_NEED_PHOTO before each new request, so an abandoned camera or picker leaves
		// the activity in the need-photo state.
		userPhoto = null;
		System.gc();
		state = State.S0_NEED_PHOTO;
	}
	
	public void onClick(View v) {
		// The button is ignored until the overlay has arrived and while a build is running;
		// non-overlay keepsakes finish on their own and never submit here.
		if (v.equals(submitButton) && !submitting && overlayPhoto != null){
			submitting = true;
			// Submitting needs the loaded overlay and S1_EDIT, which is set before the overlay arrives.
			if (state != State.S1_EDIT || keepsakeView == null){
				return;
			}
			showSpinner();
			// Decoding and compositing the full photo run off the UI thread. The result code is
			// chosen back on the UI thread after setKeepsakeResultBytes returns, using the
			// write_success value it set.
			Thread t = new Thread(){
				public void run(){
					final boolean mem_success = setKeepsakeResultBytes();
					runOnUiThread(new Runnable(){
						public void run(){
							submitting = false;
							hideSpinner();
							setResultAndFinish(mem_success, write_success);
						}
					});
				}
			};
			t.start();
		}
		super.onClick(v);
	}
	
	/**
	 * Result codes: RESULT_OK means the keepsake was built and written, RESULT_WRITE_ERROR means it was built but
	 * the file write failed, and RESULT_MEMORY_ERROR means no bitmap could be built. userPhotoTemporaryPath must
	 * be non-null here, or getPath() throws.
	 */
	private void setResultAndFinish(boolean mem_success, boolean write_success){
		Intent intent = new Intent();
		// The file location is passed as a plain path string, not as a Uri.
		intent.putExtra(EXTRA_KEEPSAKE_FILE_URI, userPhotoTemporaryPath.getPath());
		intent.putExtra(EXTRA_KEEPSAKE_SELECTED, selectedKeepsake);

		if (mem_success){
			super.setResult(write_success? Activity.RESULT_OK: KeepsakeResultActivity.RESULT_WRITE_ERROR, intent);
		}
		else{
			super.setResult(KeepsakeResultActivity.RESULT_MEMORY_ERROR, intent);
		}
		finish();
	}
	
	
	private boolean setKeepsakeResultBytes(){
		
		boolean success = false;
		// The view supplies the matrix that places the overlay when it is drawn onto the photo.
		Matrix matrix = keepsakeView.getKeepsakeMatrix();
		Bitmap bitmap = generateKeepsakeFromMatrix(matrix);
		DLog.v("Final Keepsake Memory: ");
		BitmapUtils.memoryCheck(bitmap);

		if (bitmap != null){
			// success becomes true once a bitmap exists, even if the write then fails;
			// setResultAndFinish reports that case as RESULT_WRITE_ERROR.
			resultPhotoBytes = BitmapUtils.bytesFromBitmap(bitmap, CompressFormat.JPEG, 50);
			write_success = writeBitmapToFile(userPhotoTemporaryPath, resultPhotoBytes);
			success = true;}
		
		return success;
		}
	
	
	/**
	 * The photo is decoded afresh, and the bitmap returned is userPhoto itself, so no second
	 * full-size bitmap is allocated. Canvas.setBitmap throws for an immutable bitmap, so the
	 * decode must yield a mutable one. An OutOfMemoryError at any step returns null instead of
	 * propagating.
	 */
	private Bitmap generateKeepsakeFromMatrix(Matrix matrix){
		Bitmap resultBitmap = null;
		try{
			DLog.v("***Creating keepsake, initial memory check: ");
			BitmapUtils.memoryCheck();
			userPhoto = userPhotoForSelectMode(mode);
			if (userPhoto != null){
				DLog.v("***User photo loaded, memory check: ");
				BitmapUtils.memoryCheck(userPhoto);

				userPhotoBounds = new BitmapFactory.Options();
				userPhotoBounds.outWidth = userPhoto.getWidth();
				userPhotoBounds.outHeight = userPhoto.getHeight();
				// Draw the overlay directly onto the mutable user photo
				Canvas canvas = new Canvas();
				canvas.setBitmap(userPhoto);
				canvas.drawBitmap(overlayPhoto, matrix, null);
				resultBitmap = userPhoto;
			}

		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		return resultBitmap;
	}
	
	/**
	 * Camera mode decodes the temporary file and picker mode decodes the resolved picked path;
	 * both pass the temporary path as the second argument and 1 as the last. An OutOfMemoryError
	 * yields null.
	 */
	private Bitmap userPhotoForSelectMode(SelectMode mode){
		Bitmap bitmap = null;
		if (mode == SelectMode.TAKE_PHOTO){
			try{
				bitmap = BitmapUtils.decodeFileFromCameraMutable(userPhotoTemporaryPath.getPath(), userPhotoTemporaryPath.getPath(), 1);
			}
			catch(OutOfMemoryError e){
				e.printStackTrace();
				return bitmap;
			}
		}
		else{
			try{
				bitmap = BitmapUtils.decodeFileFromCameraMutable(pickedPhotoPathString, userPhotoTemporaryPath.getPath(), 1);
			}
			catch(OutOfMemoryError e){
				e.printStackTrace();
				return bitmap;
			}
		}
		return bitmap;
	}
	
	/**
	 * Overwrites any existing file and returns true only when both the write and the close
	 * succeed. FileNotFoundException, for example when the directory does not exist, and other IO
	 * errors are logged and give false; the subclass must be caught before IOException.
	 */
	private boolean writeBitmapToFile(Uri filepath, byte[] bytes){
		boolean returnVal = false;
		File file = new File(filepath.getPath());
		try {
			OutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(bytes);
			}
			finally {
				outStream.close();
			}
			returnVal = true;
		} 
		catch (FileNotFoundException e) {
			DLog.v("***File Not Found Exception writing bitmap to file");
		} 
		catch (IOException e){
			DLog.v("***IO Exception writing bitmap to file");
			e.printStackTrace();
		}
		return returnVal;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLog.v("Returned to on Activity result in Edit Activity: " + "requestCode: " + requestCode + " resultCode: " + resultCode + " for Activity: " + hashCode());
		// Only the two request codes are handled. A cancelled or failed request leaves the state
		// at S0_NEED_PHOTO, as set by clearUserPhoto, and only logs memory.
		switch (requestCode) {
		case REQUEST_TAKE_USER_PHOTO:
				if (resultCode == RESULT_OK) {
				DLog.v(
						"retrieving photo from filepath: "
								+ (userPhotoTemporaryPath == null ? null : userPhotoTemporaryPath.getPath()));
				// Without a target file there is nothing to read, so mainHandler shows the popup
				// after 1000 ms and the editor stays in S0_NEED_PHOTO.
				if (userPhotoTemporaryPath == null){
					mainHandler.postDelayed(new Runnable(){
						public void run(){
							Popup.popup(
									KeepsakeEditActivity.this, 
									"Problem retrieving image", 
									"There was a problem retrieving the image.  Try reducing your camera's resolution.");
						}
					}, 1000);
					state = State.S0_NEED_PHOTO;
					postPopulateState();
					return;
				}
				try{
					DLog.v("Trying scale 1");
					// The photo file is not read here; setting S1_EDIT and running populateState
					// loads it into the editor, or, for a non-overlay keepsake, encodes it and
					// finishes.
					state = State.S1_EDIT;
					postPopulateState();
				}
				catch(OutOfMemoryError e){
					state = State.S0_NEED_PHOTO;
					try{
						DLog.v("Trying scale 2");
						state = State.S1_EDIT;
						postPopulateState();
					}
					catch(OutOfMemoryError er){
						state = State.S0_NEED_PHOTO;
						try{
							DLog.v("Trying scale 4");
							state = State.S1_EDIT;
							postPopulateState();
						}
						catch(OutOfMemoryError err){
							state = State.S0_NEED_PHOTO;
							DLog.v("Out of memory loading taken photo");
							DLog.e("Out of memory loading taken photo", err);
							Popup.popup(
									KeepsakeEditActivity.this, 
									TITLE_TAKE_MEM_ERROR, 
									MSG_TAKE_MEM_ERROR);
							return;
						}
					}
				}
				finally{
					System.gc();
				}
			}
			break;
		case REQUEST_PICK_USER_PHOTO:
				if (resultCode == RESULT_OK) {
				try{
					DLog.v("Trying scale 1");
					pickedPhotoPath = (Uri) data.getData();
					// Resolves the content Uri to a filesystem path through the DATA column.
					// A missing cursor or column is reported as FileNotFoundException.
					final String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// managedQuery ties the cursor to the activity's lifecycle; only the first
					// row's DATA value is read below.
					final Cursor cursor = managedQuery(pickedPhotoPath, filePathColumn, null, null, null);
					final int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex < 0){
						throw new FileNotFoundException("No file path for picked image");
					}
					cursor.moveToFirst();
					pickedPhotoPathString = cursor.getString(columnIndex);
					
					DLog.v("PICKED photo file path found: " + pickedPhotoPath.getPath());
					// Opening and closing a stream checks that the content resolver can read the
					// picked content; if it cannot, openAssetFileDescriptor throws
					// FileNotFoundException and the pick error popup is shown. A non-null
					// userPhotoFileStream is also what the finally block treats as success.
					final AssetFileDescriptor thePhoto = this
									.getContentResolver()
									.openAssetFileDescriptor(data.getData(), "r");
					userPhotoFileStream = thePhoto.createInputStream();
					userPhotoFileStream.close();
					state = State.S1_EDIT;
					postPopulateState();
				}
				catch (FileNotFoundException e) {
					state = State.S0_NEED_PHOTO;
					DLog.e("Cannot find picked image", e);
					Popup.popup(
							KeepsakeEditActivity.this, 
							TITLE_PICK_ERROR, 
							MSG_PICK_ERROR);
					return;
				}
				catch(IOException e){
					state = State.S0_NEED_PHOTO;
					DLog.e("Error loading picked image", e);
					Popup.popup(
							KeepsakeEditActivity.this, 
							TITLE_PICK_ERROR, 
							MSG_PICK_ERROR);
					return;
				}
				catch(OutOfMemoryError e){
					// The out-of-memory branches repeat the stream check and the state change,
					// with each failure type showing its own popup; a third OutOfMemoryError shows
					// the memory popup and leaves the state at S0_NEED_PHOTO.
					state = State.S0_NEED_PHOTO;
					try{
						DLog.v("Trying scale 2");
						final AssetFileDescriptor thePhoto = this
								.getContentResolver()
								.openAssetFileDescriptor(data.getData(), "r");
						userPhotoFileStream = thePhoto.createInputStream();
						userPhotoFileStream.close();
						state = State.S1_EDIT;
						postPopulateState();
					}
					catch (FileNotFoundException ez) {
						state = State.S0_NEED_PHOTO;
						DLog.e("Cannot find picked image", ez);
						Popup.popup(
								KeepsakeEditActivity.this, 
								TITLE_PICK_ERROR, 
								MSG_PICK_ERROR);
						return;
					}
					catch(IOException ez){
						state = State.S0_NEED_PHOTO;
						DLog.e("Error loading picked image", ez);
						Popup.popup(
								KeepsakeEditActivity.this, 
								TITLE_PICK_ERROR, 
								MSG_PICK_ERROR);
						return;
					}
					catch(OutOfMemoryError er){
						state = State.S0_NEED_PHOTO;
						try{
							DLog.v("Trying scale 4");
							final AssetFileDescriptor thePhoto = this
									.getContentResolver()
									.openAssetFileDescriptor(data.getData(), "r");
							userPhotoFileStream = thePhoto.createInputStream();
							userPhotoFileStream.close();
							state = State.S1_EDIT;
							postPopulateState();
						}
						catch (FileNotFoundException err) {
							state = State.S0_NEED_PHOTO;
							DLog.e("Cannot find picked image", err);
							Popup.popup(
									KeepsakeEditActivity.this, 
									TITLE_PICK_ERROR, 
									MSG_PICK_ERROR);
							return;
						}
						catch(IOException err){
							state = State.S0_NEED_PHOTO;
							DLog.e("Error loading picked image", err);
							Popup.popup(
									KeepsakeEditActivity.this, 
									TITLE_PICK_ERROR, 
									MSG_PICK_ERROR);
							return;
						}
						catch(OutOfMemoryError err){
							state = State.S0_NEED_PHOTO;
							DLog.v("Out of memory loading picked image");
							DLog.e("Out of memory loading picked image", err);
							Popup.popup(
									KeepsakeEditActivity.this, 
									TITLE_PICK_MEM_ERROR, 
									MSG_PICK_MEM_ERROR);
							return;
						}
					}
				}
				finally{
					
					// Also runs after a successful pick. The popup appears only when no input
					// stream was obtained and no catch block has already reported the failure.
					if (userPhotoFileStream == null && state != State.S0_NEED_PHOTO){
						Popup.popup(KeepsakeEditActivity.this, 
								MSG_PICK_RETRIEVE_ERROR, 
								TITLE_PICK_RETRIEVE_ERROR);
						state = State.S0_NEED_PHOTO;
						postPopulateState();
					}
					
					System.gc();
				}
			}
			break;
		}
		// Reached after any request code, including unhandled ones, but skipped by the early
		// returns above; userPhoto may be null at this point.
		DLog.v("User Photo Memory:");
		BitmapUtils.memoryCheck(userPhoto);
	}
	

}

/*
 * Drives the legacy keepsake screen end to end: chooseTemplate opens it, waits for loading and
 * returns the picker's left template, then each test supplies a photo through the screen's source
 * dialog and the Phone helpers. The select button does two jobs: it asks for a photo source, then
 * reads Save once the server's answer is in and writes the keepsake to external storage. One test
 * follows a gallery photo to a saved, scanned file; the other hits the heap limit with a camera
 * photo, then removes storage before saving.
 */
package com.belravel.nba.mobile.keepsake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * The legacy keepsake screen with its template picker: the photo always goes to the stand-in's
 * submit call, which lays the OVERLAY template (the left one) over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SmallHeapBitmapFactory.class)
public class KeepsakeLegacyActivityTest {
    /**
     * Set by chooseTemplate, so every test must call it before touching these views.
     */
    private KeepsakeLegacyActivity legacy;
    private Button select, submit;

    @Before
    public void setUp() {
        // Phone.start also resets the heap limit to Long.MAX_VALUE and storage to mounted, so
        // neither carries over from the other test.
        Phone.start();
    }

    @Test
    public void galleryPhotoIsSubmittedAndTheAnswerSaved() throws Exception {
        chooseTemplate();
        select.performClick();
        Phone.answer("Pick Image");
        Phone.pickFromGallery(legacy, Phone.photo(800, 600));
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        // The submit and the server's answer run off the main thread, so waitFor keeps idling the
        // main looper until the button has become an enabled Save.
        Phone.waitFor(() -> "Save".contentEquals(select.getText()) && select.isEnabled());

        select.performClick();
        Phone.waitFor(() -> Phone.dialog() != null && "Image saved".equals(Phone.title(Phone.dialog())));
        // Only files whose names start with image_ are counted.
        File[] saved = Phone.saved(legacy.getString(R.string.media_directory_name));
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Bitmap keepsake = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(800, keepsake.getWidth());
        // The photo is blue for x 0 to 399 and yellow from 400, so x 300 and 500 sample each half;
        // wine at x 20 can only come from the template.
        assertTrue(Phone.isWine(keepsake.getPixel(20, 300)));
        assertTrue(Phone.isBlue(keepsake.getPixel(300, 300)));
        assertTrue(Phone.isYellow(keepsake.getPixel(500, 300)));
        Phone.answer(legacy.getString(android.R.string.ok));
        // Confirming the success dialog finishes the screen, unlike the storage error in the other
        // test.
        assertTrue(legacy.isFinishing());
    }

    @Test
    public void photoTooLargeForMemoryAndUnavailableStorageAreReported() throws Exception {
        chooseTemplate();
        // 1 << 20 is 1,048,576 bytes; the 2400 × 1800 photo needs 17,280,000 bytes at full size,
        // and even at inSampleSize 4 its 1,080,000 bytes exceed the limit.
        SmallHeapBitmapFactory.heapBytes = 1 << 20;
        select.performClick();
        Phone.answer("Take image");
        Phone.takeWithCamera(legacy, 2400, 1800);
        assertTrue(Phone.dialogTexts().contains("Unable to use picture: The picture taken is too large for this app to import. Try reducing your camera's resolution settings and try again."));
        assertTrue(Phone.dialogTexts().contains("Error Retrieving Photo: There was a problem retrieving the photo just taken.  You can retrieve it by choosing \"Pick Image\" and navigating to the photo, or you can try taking another one."));
        assertEquals(View.INVISIBLE, submit.getVisibility());
        File directory = new File(Environment.getExternalStorageDirectory(), legacy.getString(R.string.media_directory_name));
        // File.list returns null for a missing directory, so this also requires the directory to
        // exist while holding no file.
        assertEquals(0, directory.list().length);

        SmallHeapBitmapFactory.heapBytes = Long.MAX_VALUE;
        select.performClick();
        Phone.answer("Pick Image");
        Phone.pickFromGallery(legacy, Phone.photo(800, 600));
        submit.performClick();
        Phone.waitFor(() -> "Save".contentEquals(select.getText()) && select.isEnabled());
        // Storage goes away only after the answer has arrived, so it is the save itself that meets
        // the unmounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        select.performClick();
        Phone.waitFor(() -> Phone.dialog() != null && "Unable to Save Image".equals(Phone.title(Phone.dialog())));
        assertEquals("Device storage media is currently unavailable.  Please check your removable media card and try again.", Phone.message(Phone.dialog()));
        assertFalse(legacy.isFinishing());
        assertEquals(0, directory.list().length);
    }

    /** Opens the screen, waits for the templates and picks the OVERLAY one in the template picker. */
    private void chooseTemplate() {
        legacy = Robolectric.buildActivity(KeepsakeLegacyActivity.class).setup().get();
        select = legacy.findViewById(R.id.keepsake_button_select_photo);
        submit = legacy.findViewById(R.id.keepsake_button_submit);
        TextView description = legacy.findViewById(R.id.keepsake_description);
        View spinner = legacy.findViewById(R.id.yinz_menu_activity_spinner);
        Phone.waitFor(() -> description.length() > 0 && spinner.getVisibility() != View.VISIBLE);
        legacy.findViewById(R.id.keepsake_result_thumb).performClick();

        // Phone.next checks that the started Intent names the picker, builds it and remembers the
        // Intent, so returnResult can answer it.
        KeepsakePickLegacyActivity pick = Phone.next(legacy, KeepsakePickLegacyActivity.class);
        ImageView thumb = pick.findViewById(R.id.keepsake_selection_row_thumb_left);
        // The thumbnail loads asynchronously, so the tap waits for its drawable.
        Phone.waitFor(() -> thumb.getDrawable() != null);
        thumb.performClick();
        Phone.returnResult(legacy, pick);
        assertEquals(View.VISIBLE, select.getVisibility());
    }
}

/*
 * Runs the keepsake hub from its submenu entry through the template picker and the editor, with
 * Phone answering dialogs, supplying gallery or camera photos and passing each finished activity's
 * result back along editor, picker and hub. edit fills the result and pick fields that finishEdit
 * and the assertions use, so it has to run first in each test. With the left template the editor
 * composites the photo itself and the hub saves it; with the right one the hub saves the server's
 * answer. The last two tests force a decode over the heap limit or a blocked write and expect the
 * hub's error dialog.
 */
package com.belravel.nba.mobile.keepsake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * The keepsake hub (the submenu's KEEPSAKE entry) with its template picker and editor, against the
 * stand-in's template feed (an OVERLAY template left, a WARP template right) and submit call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SmallHeapBitmapFactory.class)
public class KeepsakeResultActivityTest {
    /**
     * View ids of the picker's left and right thumbnails, passed to edit to choose the template.
     */
    private static final int OVERLAY = R.id.keepsake_selection_row_thumb_left, WARP = R.id.keepsake_selection_row_thumb_right;

    private KeepsakeResultActivity result;
    private KeepsakePickActivity pick;
    /**
     * Resolved after Phone.start has mounted storage; saved keepsakes and the editor's temporary
     * file are looked for here.
     */
    private File directory;

    @Before
    public void setUp() {
        Phone.start();
        directory = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.media_directory_name));
    }

    @Test
    public void overlayTemplate_galleryPhotoMovedUnderItIsSavedToStorage() throws Exception {
        KeepsakeEditActivity edit = edit(OVERLAY, "Pick Image");
        Phone.pickFromGallery(edit, Phone.photo(800, 600));
        View frame = edit.findViewById(R.id.keepsake_edit_frame);
        // pixel returns 0 until the frame is laid out, which isWine rejects, so this waits until
        // the template is drawn at the frame's left edge.
        Phone.waitFor(() -> Phone.isWine(pixel(frame, 5, frame.getHeight() / 2)));
        // the photo's centre goes under the template's left border
        Phone.drag(frame, frame.getWidth() / 2f, frame.getHeight() / 2f, frame.getWidth() * 0.1f, frame.getHeight() / 2f);
        assertEquals(Activity.RESULT_OK, finishEdit(edit));

        Button save = result.findViewById(R.id.keepsake_button_select_photo);
        assertEquals("Save", save.getText().toString());
        save.performClick();
        Phone.waitFor(() -> Phone.dialog() != null && "Image saved".equals(Phone.title(Phone.dialog())));
        File[] saved = Phone.saved(directory.getName());
        assertEquals(1, saved.length);
        // The editor's temporary file must be gone once the keepsake is saved.
        assertFalse(new File(directory, KeepsakeEditActivity.TEMP_FILE_NAME).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Bitmap keepsake = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(800, keepsake.getWidth());
        // The saved file keeps the photo's 800 × 600 size rather than the frame's, so the pixel
        // checks below are in photo coordinates.
        assertEquals(600, keepsake.getHeight());
        assertTrue(Phone.isWine(keepsake.getPixel(400, 300)));
        assertTrue(Phone.isBlue(keepsake.getPixel(40, 300)));
    }

    @Test
    public void serverTemplate_cameraPhotoIsSubmittedAndTheAnswerSaved() throws Exception {
        KeepsakeEditActivity edit = edit(WARP, "Take image");
        Phone.takeWithCamera(edit, 800, 600);
        // returnResult asserts the editor is already finishing, so with this template it returns
        // after the camera photo without the check tap that finishEdit makes.
        Phone.returnResult(pick, edit);
        Phone.returnResult(result, pick);

        Button save = result.findViewById(R.id.keepsake_button_select_photo);
        // Save shows only once the server's answer is back, which waitFor polls for.
        Phone.waitFor(() -> save.getVisibility() == View.VISIBLE && "Save".contentEquals(save.getText()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.keepsake_result_thumb)).getDrawable()).getBitmap();
        save.performClick();
        Phone.waitFor(() -> Phone.dialog() != null && "Image saved".equals(Phone.title(Phone.dialog())));
        File[] saved = Phone.saved(directory.getName());
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // the hub sends a quarter-size photo; the answer is shown at its own size
        Bitmap keepsake = BitmapFactory.decodeFile(saved[0].getPath());
        // A quarter of the 800-pixel photo's width: 800 / 4 = 200.
        assertEquals(200, keepsake.getWidth());
        // The thumbnail's bitmap was read before saving and must match the answer's width.
        assertEquals(keepsake.getWidth(), shown.getWidth());
        // the server rippled the photo: the line between its blue and yellow halves waves
        int min = Integer.MAX_VALUE, max = 0;
        for (int y = 0; y < keepsake.getHeight(); y++) {
            int x = 0;
            while (x < keepsake.getWidth() - 1 && !Phone.isYellow(keepsake.getPixel(x, y))) x++;
            min = Math.min(min, x);
            max = Math.max(max, x);
        }
        // A straight vertical edge would give a spread near 0; more than 10 pixels across the rows
        // shows the wave.
        assertTrue("edge from " + min + " to " + max, max - min > 10);
    }

    @Test
    public void photoTooLargeForMemory_comesBackAsMemoryError() throws Exception {
        // 8 << 20 is 8,388,608 bytes: the 2400 × 1800 photo needs 17,280,000 at inSampleSize 1 but
        // only 4,320,000 at inSampleSize 2, so only a full-size decode exceeds it.
        SmallHeapBitmapFactory.heapBytes = 8 << 20;
        assertEditFails(2400, KeepsakeResultActivity.RESULT_MEMORY_ERROR, "exceeded the memory limits of this application");
    }

    @Test
    public void failedWrite_comesBackAsWriteError() throws Exception {
        // a folder stands where the editor writes its file
        assertTrue(new File(directory, KeepsakeEditActivity.TEMP_FILE_NAME).mkdirs());
        // An 800 × 600 photo fits the unlimited heap, so only the write can fail.
        assertEditFails(800, KeepsakeResultActivity.RESULT_WRITE_ERROR, "device media card or storage being unavailble");
    }

    /** A gallery photo of this width under the overlay: the editor answers the code, the hub says so and starts over. */
    private void assertEditFails(int width, int code, String message) throws Exception {
        KeepsakeEditActivity edit = edit(OVERLAY, "Pick Image");
        // Height is three quarters of the width: 2400 gives 1800, 800 gives 600.
        Phone.pickFromGallery(edit, Phone.photo(width, width * 3 / 4));
        assertEquals(code, finishEdit(edit));
        Dialog dialog = Phone.dialog();
        assertEquals("Problem Creating Keepsake", Phone.title(dialog));
        assertTrue(Phone.message(dialog).contains(message));
        // The hub returns to its starting state: prompt text shown, Save hidden, nothing saved.
        assertEquals(View.VISIBLE, result.findViewById(R.id.keepsake_result_text).getVisibility());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.keepsake_button_select_photo).getVisibility());
        assertEquals(0, Phone.saved(directory.getName()).length);
    }

    /** From the submenu's KEEPSAKE entry through the template picker to the editor, for the chosen photo source. */
    private KeepsakeEditActivity edit(int template, String source) {
        // EXTRA_FIRST set to true, as the submenu entry starts the hub.
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), KeepsakeResultActivity.class).putExtra(KeepsakeResultActivity.EXTRA_FIRST, true);
        result = Robolectric.buildActivity(KeepsakeResultActivity.class, entry).setup().get();
        TextView description = result.findViewById(R.id.keepsake_description);
        // The multi-template description marks that the template feed has loaded.
        Phone.waitFor(() -> description.getText().toString().equals(result.getString(R.string.keepsake_description_multi)));
        assertEquals(result.getString(R.string.keepsake_text_button_select_template), ((TextView) result.findViewById(R.id.keepsake_result_text)).getText().toString());
        result.findViewById(R.id.keepsake_result_thumb).performClick();

        pick = Phone.next(result, KeepsakePickActivity.class);
        ImageView thumb = pick.findViewById(template);
        Phone.waitFor(() -> thumb.getDrawable() != null);
        thumb.performClick();
        // The source dialog appears in the picker after the thumbnail tap; the editor it then
        // starts is built and returned.
        Phone.answer(source);
        return Phone.next(pick, KeepsakeEditActivity.class);
    }

    /** Waits for the overlay, taps the title bar's check and hands the editor's result back; returns its code. */
    private int finishEdit(KeepsakeEditActivity edit) {
        View frame = edit.findViewById(R.id.keepsake_edit_frame);
        // The editor must have drawn the template before the check is tapped.
        Phone.waitFor(() -> Phone.isWine(pixel(frame, 5, frame.getHeight() / 2)));
        ((View) edit.findViewById(R.id.view_button_titlebar_icon).getParent()).performClick();
        // The editor finishes only after its work completes, so this polls instead of asserting at
        // once.
        Phone.waitFor(edit::isFinishing);
        Phone.returnResult(pick, edit);
        // The result travels up twice, editor to picker, then picker to hub.
        Phone.returnResult(result, pick);
        // Callers compare the editor's own result code, read from its shadow.
        return shadowOf(edit).getResultCode();
    }

    private static int pixel(View view, int x, int y) {
        // A view not yet laid out has width 0, which createBitmap rejects, so 0 is returned; none
        // of Phone's colour tests accept 0.
        if (view.getWidth() == 0) return 0;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}

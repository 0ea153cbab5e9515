package com.belravel.nba.mobile.keepsake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The phone around the keepsake screens in the tests: mounted storage, the gallery and camera apps
 * (they answer the screen's request with a photo file made for it), the media store that the
 * gallery's answer points into, the dialogs on screen, a finger, and the stand-in server.
 */
final class Phone {
    static final int BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    private static final Map<Activity, Intent> requests = new HashMap<>();

    private Phone() {}

    static void start() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.photos.clear();
        requests.clear();
        SmallHeapBitmapFactory.heapBytes = Long.MAX_VALUE;
    }

    /** A JPEG photo in the camera folder: its left half blue, its right half yellow. */
    static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(YELLOW);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "photo_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The gallery app answers the screen's ACTION_GET_CONTENT with the photo's media store Uri. */
    static void pickFromGallery(Activity screen, File photo) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Gallery.photos.add(photo);
        Uri uri = Uri.parse("content://media/external/images/media/" + (Gallery.photos.size() - 1));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** The camera app writes a photo where the screen's ACTION_IMAGE_CAPTURE asks, and answers OK. */
    static void takeWithCamera(Activity screen, int width, int height) throws IOException {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo(width, height).renameTo(new File(output.getPath())));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    /** The activity the screen started for a result, built from its Intent. */
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        requests.put(activity, intent);
        idle();
        return activity;
    }

    /** Hands the finished activity's result back to the screen that started it. */
    static void returnResult(Activity screen, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(screen).receiveResult(requests.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Drags a finger across the view, in view pixels. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the button of the latest dialog that has this label. */
    static void answer(String label) {
        AlertDialog dialog = dialog();
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            if (dialog.getButton(which) != null && label.equals(dialog.getButton(which).getText().toString())) {
                dialog.getButton(which).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The texts of the dialogs shown so far, title and message. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) texts.add(title(d) + ": " + message(d));
        return texts;
    }

    /** Runs the main thread until the condition holds, while the screens' threads and the server work. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Files saved in the keepsake directory of external storage. */
    static File[] saved(String directory) {
        File[] files = new File(Environment.getExternalStorageDirectory(), directory).listFiles((d, name) -> name.startsWith("image_"));
        return files == null ? new File[0] : files;
    }

    static boolean isWine(int pixel) {
        return Color.red(pixel) > 70 && Color.red(pixel) < 170 && Color.green(pixel) < 90 && Color.blue(pixel) < 120;
    }

    static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 80 && Color.green(pixel) < 80;
    }

    static boolean isYellow(int pixel) {
        return Color.red(pixel) > 180 && Color.green(pixel) > 180 && Color.blue(pixel) < 80;
    }

    /** The phone's media store, as far as the gallery's answer needs it: a photo's file path and its bytes. */
    public static class Gallery extends ContentProvider {
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private File photo(Uri uri) {
            return photos.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { photo(uri).getAbsolutePath() });
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

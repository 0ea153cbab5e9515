/*
 * Runs one screen of the app under Robolectric with native graphics, choosing the screen and its
 * extras from system properties, then prints the texts it shows and writes a picture of it.
 */
package com.fenbenor.cavaliers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StubServer;

/**
 * Starts the app in its host, Robolectric, outside the test suite (see the README): the stand-in
 * servers before the app is created, as on a device, the app with a phone's memory class, then the
 * manifest's launcher Activity, or -Dactivity=class with -Dextras="key=value;...",
 * lets it load for -Dwait seconds (default 5), prints the texts the screen shows and writes a PNG of
 * it (-Dpng, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRunner.PhoneActivityManager.class)
public class AppRunner {

    /** The host's memory class is 16 (MB); a phone's is 256. */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected int getMemoryClass() {
            return 256;
        }
    }

    @BeforeClass
    public static void startServers() {
        StubServer.start();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty property selects the manifest's launcher Intent through the package manager; a
        // name selects that class in the app's own package.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // Pairs are split on ';' and then at the first '=', so a value may itself hold '='; an
        // empty property or a piece without '=' is skipped. For example a=1;b=true;c=x=y gives the
        // string 1, the boolean true and the string x=y.
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // Only the exact words true and false become booleans; every other value, numbers
            // included, is put as a string.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The wait counts tenths of seconds: -Dwait=5 gives 50 rounds, each running 100 ms of
        // looper time and sleeping 100 ms of real time so work on other threads can finish.
        for (int i = 0, n = Integer.getInteger("wait", 5) * 10; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getName());
        printTexts(root);
        // Sized from the decor view as setup laid it out; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument does not change PNG output, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png);
    }

    private static void printTexts(View view) {
        // isShown is false for hidden views and for anything under a hidden parent, so whole
        // hidden subtrees are skipped.
        if (!view.isShown()) return;
        // Texts print depth first in child order, and empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

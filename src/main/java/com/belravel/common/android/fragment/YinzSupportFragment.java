package com.belravel.common.android.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Base of the platform's fragments.
 */
public class YinzSupportFragment extends Fragment {

    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Runs the task on the UI thread, from whatever thread asks. */
    public void postOnUiThread(Runnable task) {
        main.post(task);
    }
}

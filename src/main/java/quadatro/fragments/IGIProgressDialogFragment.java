/*
 * Wraps an indeterminate ProgressDialog in a platform DialogFragment. newInstance stores the
 * message in the arguments, and onCreateDialog reads it back from there. An instance made without
 * newInstance has no arguments, so onCreateDialog would fail.
 */
package quadatro.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A blocking "Loading..." spinner, shown through the activity's platform fragment manager.
 */
public class IGIProgressDialogFragment extends DialogFragment {

    public static IGIProgressDialogFragment newInstance(String message) {
        IGIProgressDialogFragment fragment = new IGIProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        // Set on the fragment rather than the dialog, so Back and outside taps do not close it;
        // only dismissing the fragment does.
        setCancelable(false);
        return dialog;
    }
}

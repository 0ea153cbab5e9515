package quadatro.fragments;

import android.app.ProgressDialog;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the library's screens. Each screen keeps the container it was placed in, so that the
 * screens it opens go into the same container, and shows its title in the host's action bar.
 */
public class IGIBaseFragment extends Fragment {

    public String title;
    public ViewGroup fragmentContainer;

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            setActionBarTitle(title);
        }
    }

    /**
     * Uses the support action bar of an AppCompat host, else the activity title.
     */
    public void setActionBarTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        ActionBar actionBar = getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            getActivity().setTitle(title);
        }
    }

    /**
     * Dismisses a list's loading dialog, which may already be gone with the window it was shown in.
     */
    protected void dismissProgressDialog(ProgressDialog progressDialog) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}

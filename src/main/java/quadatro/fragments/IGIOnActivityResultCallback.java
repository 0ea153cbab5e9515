package quadatro.fragments;

import android.content.Intent;

/**
 * Receives the activity results that the host forwards through IGIManager.onIGIActivityResult.
 */
public interface IGIOnActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

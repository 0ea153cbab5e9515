package quadatro.support;

import androidx.fragment.app.Fragment;

/**
 * Called with the screen of a push payload when the user taps View in the alert prompt.
 */
public interface IGIViewNotificationItemCallback {
    void onViewItemClick(Fragment fragment);
}

package quadatro.fragments;

/**
 * Lets a list screen hand a tapped item (or null) and the name of the action to its owner.
 */
public interface FragmentActionCallback {
    void doAction(Object item, String action);
}

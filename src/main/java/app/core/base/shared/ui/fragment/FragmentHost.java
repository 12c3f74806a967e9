package app.core.base.shared.ui.fragment;

/**
 * A fragment that gets the first chance at the back key in its activity.
 */
public interface FragmentHost {
    /**
     * @return true when the fragment handled the press, so the activity does nothing more
     */
    boolean onBackPressed();
}

/*
 * Base for the bottom-bar pages: holds an untyped host listener that each page casts to its own
 * interface.
 */
package dallavan.com.photosquare.fragment.option;

import android.support.v4.app.Fragment;

/**
 * One page of the PIP editor's bottom bar. The listener is the host, which implements the
 * listener interface of each page.
 */
public abstract class OptionFragment extends Fragment {
    protected Object listener;

    /**
     * Returns this so a page can be created and wired in one expression.
     */
    public OptionFragment setListener(Object listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Drops the list data the page holds; pages without lists hold none.
     */
    public void clearData() {
    }
}

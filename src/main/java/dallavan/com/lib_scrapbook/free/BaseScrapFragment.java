/*
 * Base for scrapbook fragments that also listen for clicks: initView runs the subclass's
 * findViews, whose lookups go through findView against the fragment's root view.
 */
package dallavan.com.lib_scrapbook.free;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the scrapbook screen: subclasses look up their views in findViews, which initView runs
 * at once, and handle the host's Back in onBackPressed.
 */
public abstract class BaseScrapFragment extends Fragment implements View.OnClickListener {

    protected abstract void findViews();

    protected View findView(int id) {
        // getView is the view onCreateView returned, so this works only once that view exists.
        return getView().findViewById(id);
    }

    protected void initView(Context context) {
        findViews();
    }

    public void onBackPressed() {
    }
}

package dallavan.com.lib_scrapbook.free;

import android.support.v4.app.Fragment;

/**
 * A screen FreeFragment may show over its canvas at R.id.content_main_free; Back closes it first.
 */
public class FreeContentFragment extends Fragment {
}

/*
 * Support-library Fragment whose onCreate only forwards to the superclass; BlendFragment builds on
 * it.
 */
package dallavan.com.lib_blender;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows the tools menu, which has four buttons that each ask the host to open a separate overlay
 * screen, plus a close button. One onClick switches on the view id. The four tool ids map to the
 * matching OnToolsListener method, and anything else pops the fragment back stack. Closing
 * therefore relies on this menu having been added to the back stack, while opening a tool leaves
 * the menu in place for the host to manage.
 */
package dallavan.com.photosquare.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

/**
 * The tools: texture, noise, flares and adjust, each opening its own screen.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only by newInstance; onClick calls it for the four tool buttons.
     */
    private OnToolsListener listener;

    public static ToolsFragment newInstance(OnToolsListener listener) {
        ToolsFragment fragment = new ToolsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_menu_tools, container, false);
        view.findViewById(R.id.tools_texture).setOnClickListener(this);
        view.findViewById(R.id.tools_noise).setOnClickListener(this);
        view.findViewById(R.id.tools_flares).setOnClickListener(this);
        view.findViewById(R.id.tools_adjust).setOnClickListener(this);
        view.findViewById(R.id.btn_menu_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case is a tool id registered in onCreateView, and its break keeps one tap to
        // exactly one listener call.
        switch (v.getId()) {
            case R.id.tools_texture:
                listener.openTextureOverlay();
                break;
            case R.id.tools_noise:
                listener.openNoiseOverlay();
                break;
            case R.id.tools_flares:
                listener.openFlaresOverlay();
                break;
            case R.id.tools_adjust:
                listener.openAdjustOverlay();
                break;
            // The close button lands here. popBackStack reverses the top back-stack transaction,
            // and it does nothing if the back stack is empty.
            default:
                getFragmentManager().popBackStack();
                break;
        }
    }

    public interface OnToolsListener {
        void openTextureOverlay();

        void openNoiseOverlay();

        void openFlaresOverlay();

        void openAdjustOverlay();
    }
}

/*
 * Wires each tool button to one ItemListener call. The menu opens nothing itself and leaves every
 * tool choice to the host.
 */
package dallavan.com.photosquare.fragment.option;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.listener.ItemListener;

/**
 * The PIP editor's main menu: one button per tool.
 */
public class ReplaceFragment extends OptionFragment implements View.OnClickListener {
    /**
     * Every id here must exist in fragment_pip_menu, or findViewById gives null and the wiring
     * fails.
     */
    private static final int[] BUTTONS = {R.id.btn_pip_layout, R.id.btn_pip_replace, R.id.btn_pip_filter, R.id.btn_pip_text,
            R.id.btn_pip_sticker, R.id.btn_pip_flare, R.id.btn_pip_adjust, R.id.btn_pip_splash};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_menu, container, false);
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The host must implement ItemListener, or this cast throws.
        ItemListener itemListener = (ItemListener) listener;
        switch (view.getId()) {
            case R.id.btn_pip_layout:
                itemListener.onLayoutSelected();
                break;
            case R.id.btn_pip_replace:
                itemListener.onReplaceSelected();
                break;
            case R.id.btn_pip_filter:
                itemListener.onFilterSelected();
                break;
            case R.id.btn_pip_text:
                itemListener.onTextSelected();
                break;
            case R.id.btn_pip_sticker:
                itemListener.onStickerSelected();
                break;
            case R.id.btn_pip_flare:
                itemListener.onFlareSelected();
                break;
            case R.id.btn_pip_adjust:
                itemListener.onAdjustSelected();
                break;
            case R.id.btn_pip_splash:
                itemListener.onSplashSelected();
                break;
        }
    }
}

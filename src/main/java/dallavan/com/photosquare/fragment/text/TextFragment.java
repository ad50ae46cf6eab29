/*
 * Hosts the text tool's two tabs and keeps the keyboard, the tab highlights and the style panel in
 * step with the chosen tab. onViewCreated picks the starting tab once the view exists, and each
 * tab click goes through selectTab. selectTab shows or hides the CollageView's keyboard and adds
 * the TextStyleFragment on the first visit to tab 1. getCurrentTab exposes the last tab chosen.
 */
package dallavan.com.photosquare.fragment.text;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.adapter.text.FontAdapter;
import dallavan.com.photosquare.custtom.text.CollageView;

/**
 * The text menu: tab 0 types with the keyboard, tab 1 shows the style panel. It opens on the
 * style tab when its arguments ask for it expanded (EXPAND_KEY), else on the keyboard.
 */
public class TextFragment extends Fragment implements View.OnClickListener {
    public static final String EXPAND_KEY = "EXPAND_KEY";
    private int collageViewId;
    private TextStyleFragment.OnTextStyleListener styleListener;
    private FontAdapter.OnFontClickListener fontListener;
    private View stylePanel;
    /**
     * Holds -1 until onViewCreated selects the first tab; the callers shown only pass 0 or 1.
     */
    private int currentTab = -1;

    public static TextFragment newInstance(int collageViewId, TextStyleFragment.OnTextStyleListener styleListener,
                                           FontAdapter.OnFontClickListener fontListener) {
        TextFragment fragment = new TextFragment();
        fragment.collageViewId = collageViewId;
        fragment.styleListener = styleListener;
        fragment.fontListener = fontListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_text, container, false);
        // At least as tall as the editor's tool bar, whose height the editor stores as txt_height.
        view.setMinimumHeight(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("txt_height", "0")));
        stylePanel = view.findViewById(R.id.text_style_container);
        view.findViewById(R.id.text_tab_keyboard).setOnClickListener(this);
        view.findViewById(R.id.text_tab_style).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectTab(getArguments() != null && getArguments().getBoolean(EXPAND_KEY) ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab views use this listener, so any click other than the style tab means
        // the keyboard tab.
        selectTab(v.getId() == R.id.text_tab_style ? 1 : 0);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Reads getView() and getActivity(), so it must run while the view is attached, and
     * collageViewId must name a CollageView in the activity.
     */
    public void selectTab(int tab) {
        currentTab = tab;
        CollageView collageView = (CollageView) getActivity().findViewById(collageViewId);
        getView().findViewById(R.id.text_tab_keyboard).setSelected(tab == 0);
        getView().findViewById(R.id.text_tab_style).setSelected(tab == 1);
        stylePanel.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        if (tab == 0) {
            collageView.showKeyboard();
        } else {
            collageView.hideKeyboard();
            // The style fragment is added once and kept; later visits to tab 1 only make the
            // container visible again, so its state survives tab switches.
            if (getChildFragmentManager().findFragmentById(R.id.text_style_container) == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.text_style_container, TextStyleFragment.newInstance(styleListener, fontListener))
                        .commit();
            }
        }
    }
}

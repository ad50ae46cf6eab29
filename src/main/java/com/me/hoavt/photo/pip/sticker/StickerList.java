/*
 * A plain list whose order is the drawing order. The selected index is not adjusted when items are
 * added or removed, so callers reset it.
 */
package com.me.hoavt.photo.pip.sticker;

import java.util.ArrayList;

/**
 * The stickers of the PIP view, bottom first, and which of them is selected (-1 for none).
 */
public class StickerList extends ArrayList<Sticker> {
    /**
     * -1 means no sticker is selected.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}

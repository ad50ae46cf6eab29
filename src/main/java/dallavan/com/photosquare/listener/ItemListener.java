/*
 * Callbacks for the PIP option pages. The eight Selected methods carry no data and report which
 * main-menu tool was tapped, while onLayoutPicked and onStickerPicked carry the item chosen on a
 * layout or sticker page.
 */
package dallavan.com.photosquare.listener;

/**
 * Picks on the PIP option pages: the main menu's tools, a layout, a sticker.
 */
public interface ItemListener {
    void onLayoutSelected();

    void onReplaceSelected();

    void onFilterSelected();

    void onTextSelected();

    void onStickerSelected();

    void onFlareSelected();

    void onAdjustSelected();

    void onSplashSelected();

    /**
     * index: the position of the layout in MaskCollection.
     */
    void onLayoutPicked(int index);

    /**
     * idxRow and idxColumn: the 1-based pack and sticker numbers of sticker/row/column.png.
     */
    void onStickerPicked(int idxRow, int idxColumn);
}

/*
 * PIPViewParent makes each callback synchronously, from its touch handling or from requestSave, on
 * the thread running them.
 */
package com.me.hoavt.photo.pip.sticker;

import android.graphics.Bitmap;

/**
 * What the PIP view reports to its host.
 */
public interface PIPViewListener {
    /**
     * 258: an image sticker, 274: a text sticker, 290: the photo, -1: nothing was touched.
     */
    void onFocusedView(int typeFocused);

    /**
     * The text sticker at idxSticker was selected.
     */
    void onTextStickerUpdated(int idxSticker);

    /**
     * The text sticker at idxSticker was tapped twice: its text is to be edited.
     */
    void onEditTextSticker(int idxSticker);

    /**
     * The composed picture, drawn for saving.
     */
    void onSaveRequested(Bitmap bitmap);

    /**
     * Called when requestSave finds that the view has no size yet or that there is no photo.
     * Nothing is drawn.
     */
    void onSaveFailed();
}

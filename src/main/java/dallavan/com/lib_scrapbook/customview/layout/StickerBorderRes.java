/*
 * Describes one photo border as nine asset-path slots laid out around the photo.
 */
package dallavan.com.lib_scrapbook.customview.layout;

/**
 * The eight pieces of a photo border, as asset paths in a 3x3 grid around the photo: left-top,
 * top, right-top, left, (the photo), right, left-bottom, bottom, right-bottom. The edges are
 * stretched between the corners.
 */
public class StickerBorderRes extends ResItem {
    /**
     * Slots follow the grid order listed above, row by row, so index 4 is the photo's place.
     */
    public final String[] pieces = new String[9];
}

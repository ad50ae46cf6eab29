/*
 * Immutable pair of an icon asset path and a 1-based number for the sticker pack and sticker
 * lists.
 */
package dallavan.com.photosquare.model.support;

/**
 * One entry of the sticker lists: the asset shown as its icon and its 1-based number (the pack
 * number in the pack list, the sticker number in a pack).
 */
public class ListItem {
    public final String iconPath;
    /**
     * Counts from 1, so the first pack or sticker is 1, not 0.
     */
    public final int number;

    public ListItem(String iconPath, int number) {
        this.iconPath = iconPath;
        this.number = number;
    }
}

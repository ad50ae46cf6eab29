/*
 * Holds a Studio picture's path with two independent flags: selected, behind accessors, and the
 * public marked field.
 */
package dallavan.com.photosquare.model;

/**
 * One saved picture of the Studio: its file path and whether it is selected.
 */
public class MediaItem {
    public boolean marked = false;
    private final String path;
    /**
     * Starts false, so a new item is unselected until setSelected(true).
     */
    private boolean selected = false;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

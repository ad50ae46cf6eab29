package dallavan.com.photosquare.model;

/**
 * One saved picture of the Studio: its file path and whether it is selected (locked).
 */
public class MediaItem {
    public boolean marked = false;
    private final String path;
    private boolean locked = false;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}

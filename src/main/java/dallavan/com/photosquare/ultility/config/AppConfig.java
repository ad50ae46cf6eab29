/*
 * Holds app-wide settings: one fixed folder name, and mutable static fields that screens read and
 * write as shared process state. Those fields start again at their defaults whenever the process
 * is recreated.
 */
package dallavan.com.photosquare.ultility.config;

public class AppConfig {
    /**
     * The app's folder under Pictures, where finished pictures are saved.
     */
    public static final String FOLDER_NAME = "PhotoMix";
    /**
     * The background category whose detail list is open: 0 colours, 1 to 8 the pattern packs.
     */
    public static int currentCategory = 0;
    /**
     * The editor last opened; Square sets 3.
     */
    public static int editMode = 0;
    /**
     * Opacity (0-255) of the focused sticker, which seeds the sticker menu's slider.
     */
    public static int stickerAlpha = 255;
}

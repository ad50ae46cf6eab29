package dallavan.com.photosquare.ultility.config;

/**
 * Keys of the arguments and extras the screens hand each other.
 */
public class ExtraKeys {
    /**
     * The path of the photo an editor opens.
     */
    public static final String IMAGE_PATH = "EXTRA_IMAGE_PATH";
}

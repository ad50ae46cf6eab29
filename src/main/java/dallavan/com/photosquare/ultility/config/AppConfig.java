package dallavan.com.photosquare.ultility.config;

public class AppConfig {
    /**
     * The app's folder under Pictures, where finished pictures are saved.
     */
    public static final String FOLDER_NAME = "PhotoMix";
}

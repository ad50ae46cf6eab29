/*
 * Supplies the text colour swatches as colour strings. Every call builds a new ArrayList copy of
 * the fixed sequence, so a caller can change its list without affecting later callers.
 */
package dallavan.com.photosquare.ultility;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {

    /**
     * The swatches of the text colour list, as colour strings.
     */
    public static ArrayList<String> getTextColors() {
        return new ArrayList<>(Arrays.asList("#FFFFFF", "#000000", "#E53935", "#FB8C00", "#FDD835",
                "#43A047", "#1E88E5", "#8E24AA", "#EC407A", "#795548"));
    }
}

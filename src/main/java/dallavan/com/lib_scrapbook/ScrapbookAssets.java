/*
 * Replaces the shared reference rather than copying entries, so the caller's map itself becomes
 * the catalogue.
 */
package dallavan.com.lib_scrapbook;

import java.util.ArrayList;
import java.util.Map;

public class ScrapbookAssets {

    /**
     * Stores the map as AssetPaths.paths, where the scrapbook screens read it.
     */
    public static void setPathMap(Map<String, ArrayList<String>> map) {
        AssetPaths.paths = map;
    }
}

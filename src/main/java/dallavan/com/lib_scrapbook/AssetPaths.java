/*
 * A single static, mutable map shared by every reader; until it is replaced, lookups hit an empty
 * map and get null.
 */
package dallavan.com.lib_scrapbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The scrapbook's asset-path catalogue, keyed as HomeActivity.loadAssetMap builds it
 * (layout_n, bg_n, border_n, stickern). ScrapbookAssets.setPathMap fills it.
 */
public class AssetPaths {
    public static Map<String, ArrayList<String>> paths = new HashMap<>();
}

/*
 * Shares one map of asset-path lists between screens. Readers such as FrameFragment look up keys
 * at the moment they need them, so they see whichever map setPathMap last installed, or an empty
 * map before the first call.
 */
package dallavan.com.photosquare.ultility.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Square editor's asset paths by key (square_frame, sticker1..12, pattern1..12 ...), filled by
 * HomeActivity at start.
 */
public class SquareAssets {
    public static Map<String, ArrayList<String>> assets = new HashMap<>();

    public static void setPathMap(Map<String, ArrayList<String>> pathMap) {
        // The caller's map is stored by reference, so later changes the caller makes to it are
        // visible to every reader.
        assets = pathMap;
    }
}

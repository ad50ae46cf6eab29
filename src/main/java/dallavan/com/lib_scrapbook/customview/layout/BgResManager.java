/*
 * Reads each bg_i list from AssetPaths.paths into a BgRes and keeps only the first four entries;
 * the icon at index 4 is not read.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;

import dallavan.com.lib_scrapbook.AssetPaths;

import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds bg_1..bg_count of AssetPaths, each listed as b11, b54, f11, f54, icon.
 */
public class BgResManager {
    private List<BgRes> resList = new ArrayList<>();

    public BgResManager(Context context, int count) {
        for (int i = 1; i <= count; i++) {
            // Each key must be present with at least four entries, or the lookup or a get below
            // fails.
            List<String> paths = AssetPaths.paths.get("bg_" + i);
            BgRes res = new BgRes();
            res.bgImage = paths.get(0);
            res.bgImage54 = paths.get(1);
            res.fgImage = paths.get(2);
            res.fgImage54 = paths.get(3);
            resList.add(res);
        }
    }

    public List<BgRes> getResList() {
        // The live list, zero-based, so bg_1 is at index 0.
        return resList;
    }
}

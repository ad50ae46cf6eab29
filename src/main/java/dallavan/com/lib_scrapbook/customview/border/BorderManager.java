/*
 * Builds one StickerBorderRes for each border by reading its path list from AssetPaths.paths and
 * copying each file into its slot through GRID. getRes then serves the borders by zero-based
 * index.
 */
package dallavan.com.lib_scrapbook.customview.border;

import android.content.Context;

import dallavan.com.lib_scrapbook.AssetPaths;
import dallavan.com.lib_scrapbook.customview.layout.ResItem;
import dallavan.com.lib_scrapbook.customview.layout.StickerBorderRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The borders border_1..border_count of AssetPaths.
 */
public class BorderManager {
    /**
     * Where each file of a border list (b, icon, l, l-b, l-t, r, r-b, r-t, t) goes in
     * StickerBorderRes.pieces; the icon is only the menu preview.
     */
    private static final int[] GRID = {7, -1, 3, 6, 0, 5, 8, 2, 1};
    private List<StickerBorderRes> resList = new ArrayList<>();

    public BorderManager(Context context, int count) {
        for (int i = 1; i <= count; i++) {
            // Each border_i key must already be in the map with at least nine entries, or this
            // lookup or paths.get(j) fails.
            List<String> paths = AssetPaths.paths.get("border_" + i);
            StickerBorderRes res = new StickerBorderRes();
            for (int j = 0; j < GRID.length; j++) {
                // The -1 entry skips the icon. j = 0, the bottom file, goes to slot 7, which is
                // the bottom-middle cell of FreeView's 3x3 grid.
                if (GRID[j] >= 0) {
                    res.pieces[GRID[j]] = paths.get(j);
                }
            }
            resList.add(res);
        }
    }

    /**
     * The border at index, or null outside the list.
     */
    public ResItem getRes(int index) {
        // border_1 is at index 0.
        return index >= 0 && index < resList.size() ? resList.get(index) : null;
    }
}

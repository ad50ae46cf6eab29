/*
 * A plain holder of four asset paths that BgResManager fills within the package. image picks one
 * of them by the foreground flag and the mode; any mode other than 1, mode 2 included, gets the
 * 1:1 path.
 */
package dallavan.com.lib_scrapbook.customview.layout;

/**
 * One background: an image under the photos and a foreground over them, each for the 1:1 and the
 * 4:5 canvas. The getters give the 1:1 paths.
 */
public class BgRes extends ResItem {
    String bgImage, bgImage54, fgImage, fgImage54;

    public String getBgImage() {
        return bgImage;
    }

    public String getFgImage() {
        return fgImage;
    }

    /**
     * The background (or foreground) path for mode 0 (1:1) or 1 (4:5).
     */
    String image(boolean foreground, int mode) {
        if (foreground) {
            return mode == 1 ? fgImage54 : fgImage;
        }
        return mode == 1 ? bgImage54 : bgImage;
    }
}

package dallavan.com.lib_scrapbook.customview.border;

/**
 * A border option FreeView.setBorderStyle takes; FreeFragment never sets one, so null means the
 * border of the current StickerBorderRes.
 */
public class BorderStyle {
}

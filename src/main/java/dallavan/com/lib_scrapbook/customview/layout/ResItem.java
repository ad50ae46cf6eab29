package dallavan.com.lib_scrapbook.customview.layout;

/**
 * An item of a resource list built from asset paths: a background (BgRes) or a border
 * (StickerBorderRes).
 */
public class ResItem {
}

package dallavan.com.photosquare.custtom.text;

import java.util.ArrayList;

/**
 * The items of a CollageView, bottom first.
 */
public class ItemList extends ArrayList<CollageItem> {
}

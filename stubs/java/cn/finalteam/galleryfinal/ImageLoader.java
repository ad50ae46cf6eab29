/* Stand-in for the GalleryFinal photo picker library (not served by any registry): see the class comment. */
package cn.finalteam.galleryfinal;

/**
 * Stands in for GalleryFinal's ImageLoader: the stand-in picker shows no thumbnails.
 */
public interface ImageLoader {
}

package cn.finalteam.galleryfinal;

/**
 * Stands in for GalleryFinal's ImageLoader: the stand-in picker shows no thumbnails.
 */
public interface ImageLoader {
}

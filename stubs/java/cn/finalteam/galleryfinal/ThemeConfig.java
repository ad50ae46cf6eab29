package cn.finalteam.galleryfinal;

/**
 * Stands in for GalleryFinal's ThemeConfig: the stand-in picker has no theme.
 */
public class ThemeConfig {
}

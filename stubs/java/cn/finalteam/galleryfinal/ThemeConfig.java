/* Stand-in for the GalleryFinal photo picker library (not served by any registry): see the class comment. */
package cn.finalteam.galleryfinal;

/**
 * Stands in for GalleryFinal's ThemeConfig: the stand-in picker has no theme.
 */
public class ThemeConfig {
}

/* Stand-in for the GalleryFinal photo picker library (not served by any registry): see the class comment. */
package cn.finalteam.galleryfinal.model;

/**
 * Stands in for GalleryFinal's PhotoInfo: the path of a picked photo.
 */
public class PhotoInfo {
    /**
     * GalleryFinal's PhotoInfo also carries the photo's id, width and height; this one keeps only
     * the path.
     */
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}

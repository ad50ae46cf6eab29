package cn.finalteam.galleryfinal.model;

/**
 * Stands in for GalleryFinal's PhotoInfo: the path of a picked photo.
 */
public class PhotoInfo {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}

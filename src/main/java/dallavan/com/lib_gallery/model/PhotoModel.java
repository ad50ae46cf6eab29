/*
 * Carries one path through a Parcel so that GalleryActivity can return picks in an Intent. The
 * Parcel constructor reads back exactly the single string that writeToParcel writes, so the two
 * must change together; CREATOR rebuilds the objects on the receiving side.
 */
package dallavan.com.lib_gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo: the absolute path of its file.
 */
public class PhotoModel implements Parcelable {
    public String path;

    public PhotoModel(String path) {
        this.path = path;
    }

    protected PhotoModel(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
}

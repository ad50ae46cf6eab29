/*
 * Reads image file paths from the MediaStore into photos, keeps the user's choices in picked, and
 * returns them as PhotoModel parcelables. onCreate fixes the limits and wires the grid and Done
 * button, then either loads at once or leaves loading to onRequestPermissionsResult. Each grid tap
 * goes through onItemClick, which edits picked, redraws the grid and title, and calls returnPicked
 * when the limit is hit; Done calls returnPicked directly. PhotoAdapter reads both lists on every
 * bind, so any change to either must be followed by notifyDataSetChanged.
 */
package dallavan.com.lib_gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.com.lib_gallery.model.PhotoModel;

import com.bumptech.glide.Glide;
import com.photomix.photosquare.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo picker. Lists the device's photos from the media store, newest first, and lets the user
 * pick up to EXTRA_NUM_OF_PHOTOS of them; a second tap on a photo un-picks it. The picks go back
 * in the order they were made, as EXTRA_CHANGED_PHOTOS, once all are picked or on Done. Only the
 * scrapbook (EXTRA_PHOTO_STYPE 3) may return fewer, at least one. Back returns RESULT_CANCELED.
 */
public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String EXTRA_NUM_OF_PHOTOS = "EXTRA_NUM_OF_PHOTOS";
    public static final String EXTRA_PHOTO_STYPE = "EXTRA_PHOTO_STYPE";
    public static final String EXTRA_CHANGED_PHOTOS = "EXTRA_CHANGED_PHOTOS";
    /**
     * The only EXTRA_PHOTO_STYPE value that lowers minPhotos to 1; any other value, or none, keeps
     * the minimum at numOfPhotos.
     */
    private static final int TYPE_SCRAP_BOOK = 3;
    private static final int REQUEST_READ_STORAGE = 1;

    /**
     * Paths in cursor order, so a grid position is an index into this list.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Picks in tap order and without duplicates, since tapping a picked path removes it; a path's
     * index plus one is the number its cell shows.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    private int numOfPhotos;
    private int minPhotos;
    private TextView titleText;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // A missing, zero or negative extra becomes 1, and then the first tap returns at once.
        numOfPhotos = Math.max(1, getIntent().getIntExtra(EXTRA_NUM_OF_PHOTOS, 1));
        // For example, 4 photos with type 3 give a minimum of 1. With any other type the minimum
        // is 4, and because the fourth pick returns by itself, Done can then only show the toast.
        minPhotos = getIntent().getIntExtra(EXTRA_PHOTO_STYPE, 0) == TYPE_SCRAP_BOOK ? 1 : numOfPhotos;
        titleText = (TextView) findViewById(R.id.txt_gallery_title);
        GridView grid = (GridView) findViewById(R.id.grid_gallery);
        // The empty text shows until photos has entries, including while the permission request is
        // pending.
        grid.setEmptyView(findViewById(R.id.txt_gallery_empty));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.btn_gallery_done).setOnClickListener(this);
        showCount();
        // Nothing else in the app asks for storage, so the picker does it before it reads; the
        // editors' saves, which follow, need the write permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            // The answer comes back to onRequestPermissionsResult under REQUEST_READ_STORAGE, and
            // the grid stays empty until then.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides, which is the read permission in the order requested; on
        // denial nothing loads and the empty view stays.
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Clearing keeps a second call from listing every photo twice.
        photos.clear();
        // The projection holds only the DATA column, which is why getString(0) below is the file
        // path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Without a media provider there is no cursor, and the grid shows its empty text.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        // remove returns true when the path was already picked, and that un-picks it; otherwise
        // the path is added only while there is room. With a limit of 3 and picks [a, b], tapping
        // a leaves [b], so b's cell now shows 1.
        if (!picked.remove(path) && picked.size() < numOfPhotos) {
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
        // Reaching the limit returns at once: with picks [a, b] and a limit of 3, tapping c gives
        // [a, b, c] and finishes.
        if (picked.size() == numOfPhotos) {
            returnPicked();
        }
    }

    @Override
    public void onClick(View v) {
        returnPicked();
    }

    private void returnPicked() {
        // With too few picks the activity stays open, and the toast names the minimum.
        if (picked.size() < minPhotos) {
            Toast.makeText(this, getString(R.string.gallery_pick_more, minPhotos), Toast.LENGTH_SHORT).show();
            return;
        }
        // Built in pick order, so the caller gets the photos in the order they were tapped.
        ArrayList<PhotoModel> models = new ArrayList<>();
        for (String path : picked) {
            models.add(new PhotoModel(path));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_CHANGED_PHOTOS, models));
        finish();
    }

    private void showCount() {
        titleText.setText(getString(R.string.gallery_title, picked.size(), numOfPhotos));
    }

    /**
     * One cell per photo; a picked one shows its place in the pick order.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_gallery_photo, parent, false);
            }
            String path = photos.get(position);
            Glide.with(GalleryActivity.this).load(new File(path)).centerCrop().into((ImageView) convertView.findViewById(R.id.img_gallery_photo));
            TextView order = (TextView) convertView.findViewById(R.id.txt_gallery_order);
            int index = picked.indexOf(path);
            // Visibility is set both ways so that a recycled cell does not keep the number of the
            // photo it showed before.
            order.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
            order.setText(String.valueOf(index + 1));
            return convertView;
        }
    }
}

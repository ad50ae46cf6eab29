/*
 * Shows the gallery images full screen, one page per entry, starting at the index given to
 * newInstance. Paging updates the tracked path and index. The delete button asks for confirmation,
 * removes and rescans the file, reports back to the target fragment and returns the home activity
 * to its studio screen. The other buttons close the preview, open the image in a gallery app or
 * share it. A banner ad is loaded with the view and destroyed with it, together with any open
 * confirmation dialog.
 */
package dallavan.com.photosquare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.custtom.viewpager.HackyViewPager;
import dallavan.com.photosquare.media.MediaScanner;
import dallavan.com.photosquare.ultility.GalleryRefresher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photomix.photosquare.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pager over GalleryRefresher.items, tracking the shown image's path and index for
 * the buttons.
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener {

    private HackyViewPager viewPager;
    private AlertDialog confirmDialog;
    private AdView adView;

    private String currentPath;
    private int startPosition;

    /**
     * Stores the position in a plain field; initViews uses it as an index into
     * GalleryRefresher.items, so it must be in range.
     */
    public static PreviewFragment newInstance(int position) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.startPosition = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while the preview is on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    @Override
    protected void initViews() {
        // viewPager must be found before the adapter and current item are set on it.
        initViewPager();
        bindClicks();
        loadAd();
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(getActivity());
        viewPager.setAdapter(photoPagerAdapter);
        viewPager.setCurrentItem(startPosition);
        // The page listener is added below, after setCurrentItem, so the starting page's path and
        // index are set by hand here.
        currentPath = GalleryRefresher.items.get(startPosition).getPath();
        currentIndex = startPosition;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPath = GalleryRefresher.items.get(position).getPath();
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindClicks() {
        findView(R.id.btn_preview_delete).setOnClickListener(this);
        findView(R.id.btn_preview_gallery).setOnClickListener(this);
        findView(R.id.btn_preview_share).setOnClickListener(this);
        findView(R.id.btn_preview_exit).setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = (HackyViewPager) findView(R.id.view_pager);
    }

    private void loadAd() {
        adView = (AdView) findView(R.id.preview_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Index into GalleryRefresher.items used by delete, while currentPath feeds the gallery and
     * share buttons; onPageSelected updates both.
     */
    private int currentIndex = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview_delete:
                showConfirmDialog(getString(R.string.Confirm), getString(R.string.delete_image),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes and rescans the current item's path, then pops this
                                // fragment and sends RESULT_OK with request code 69 to the target
                                // fragment, which must be set. It then switches HomeActivity,
                                // which must be the host, back to the studio menu.
                                GalleryRefresher.deleteFile(getActivity().getContentResolver(), GalleryRefresher.items.get(currentIndex).getPath());
                                MediaScanner.scanFile(getActivity(), GalleryRefresher.items.get(currentIndex).getPath());
                                getActivity().getSupportFragmentManager().popBackStack();
                                Intent intent = new Intent();
                                getTargetFragment().onActivityResult(69, Activity.RESULT_OK, intent);
                                Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();

                                ((HomeActivity) getActivity()).closePreview();
                                ((HomeActivity) getActivity()).selectFunction(HomeActivity.MENU_STUDIO);
                            }
                        }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.no)
                );
                break;
            case R.id.btn_preview_exit:
                ((HomeActivity) getActivity()).closePreview();
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.btn_preview_gallery:
                GalleryRefresher.openInGallery(getActivity(), new File(currentPath));
                break;
            case R.id.btn_preview_share:
                // Shares the current file as a file Uri through a chooser, with a generic image
                // type.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentPath)));
                getActivity().startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
                break;
        }
    }

    private void showConfirmDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface
            .OnClickListener
                                           onPositiveButtonClickListener, @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener, @NonNull
                                   String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // Kept in confirmDialog, apart from BaseFragment's dialog, so the onStop dismissal there
        // does not reach it; it goes with the view instead.
        confirmDialog = builder.show();
    }

    @Override
    public void onDestroyView() {
        // adView is assigned in loadAd during initViews. It and any open confirmation dialog are
        // released here, before super tears the view down.
        adView.destroy();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDestroyView();
    }


    /**
     * Builds one zoomable PhotoView per page. The view itself is the page key, which is why
     * isViewFromObject compares by identity and destroyItem removes it from the container.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Read live from the static list each time the pager asks for the count.
            return GalleryRefresher.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhoto(container, position);
        }

        public View createPhoto(ViewGroup container, int position) {
            PhotoView photo = new PhotoView(container.getContext());
            // Prefixes the stored path with a file scheme so ImageLoader loads it from local
            // storage; the view fills the pager.
            ImageLoader.getInstance().displayImage("file:///" + GalleryRefresher.items.get(position).getPath(), photo);
            container.addView(photo, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

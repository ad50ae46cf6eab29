/*
 * Runs the app's home screen: it fills the shared asset path map, shows a native ad and an
 * interstitial, and starts each editing mode. A mode button records the mode in galleryType and
 * opens the gallery for a set number of photos. The result comes back in onActivityResult, which
 * reads galleryType again to choose between the PIP activity and the Square, scrapbook or blender
 * fragment. The Studio and Settings screens are stacked fragments in the same container. Back
 * presses are routed by the fragment on top. The bottom menu is hidden while an editor is open and
 * shown again through the fragment callbacks.
 */
package dallavan.com.photosquare.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import dallavan.com.lib_blender.BlendFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.ScrapbookAssets;
import dallavan.com.lib_scrapbook.customview.dialog.ExitDialog;
import dallavan.com.lib_scrapbook.free.FreeFragment;
import dallavan.com.photosquare.fragment.BaseFragment;
import dallavan.com.photosquare.fragment.PreviewFragment;
import dallavan.com.photosquare.fragment.SettingFragment;
import dallavan.com.photosquare.fragment.StudioFragment;
import dallavan.com.photosquare.square.SquareFragment;
import dallavan.com.photosquare.ultility.SaveImageTask;
import dallavan.com.photosquare.ultility.config.AppConfig;
import dallavan.com.photosquare.ultility.config.ExtraKeys;
import dallavan.com.photosquare.ultility.config.SquareAssets;

import com.ads.promo.AppPromoDialog;
import com.ads.promo.FullScreenAd;
import com.lorrono.aesadsnetwork.InterstitialManager;
import com.lorrono.aesadsnetwork.config.AdmobConfigTask;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.photomix.photosquare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every home and menu button, and as the callback target for the
 * blender, scrapbook and studio fragments and the exit dialog. The menu highlight in selectedMenu
 * and the mode in galleryType are shared across these callbacks.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, BlendFragment.Callback, FreeFragment.CloseListener, FreeFragment.BitmapCallback, ExitDialog.OnExitListener, StudioFragment.OnStudioActionListener {

    /**
     * File names looked up in each border folder; borderPaths turns each one into a path, so every
     * border pack has nine entries.
     */
    public static final String[] borderNames = new String[]{"b.png", "icon.png", "l.png", "l-b.png", "l-t.png", "r.png", "r-b.png", "r-t.png", "t.png"};
    /**
     * File names looked up in each background folder; backgroundPaths turns each one into a path,
     * giving five entries per pack.
     */
    public static final String[] backgroundNames = new String[]{"b11.png", "b54.png", "f11.png", "f54.png", "icon.png"};
    /**
     * Stored in galleryType and sent to the gallery; handleGalleryResult checks the same value to
     * open the Square editor. The PIP mode uses the literal 1.
     */
    public static final int TYPE_SQUARE = 2;
    public static final int TYPE_SCRAP_BOOK = 3;
    public static final int TYPE_BLENDER = 4;
    /**
     * MENU
     */
    public static final int MENU_HOME = 1;
    /**
     * Menu ids passed to setSelectedMenu to pick which bottom icon gets the active tint.
     */
    public static final int MENU_STUDIO = 2;
    public static final int MENU_RATE = 3;
    public static final int MENU_SETTING = 4;

    /**
     * Request code for the gallery; onActivityResult handles only results that carry this code.
     */
    public static final int REQUEST_PICK_CODE = 1888;
    /**
     * Number of square frame images, named border_0 through border_43.
     */
    private static final int SQUARE_FRAME_COUNT = 44;
    /**
     * Layout, border and background pack counts; loadAssetMap numbers the matching keys from 1 up
     * to these values.
     */
    private static final int LAYOUT_COUNT = 9;
    private static final int BORDER_COUNT = 9;
    private static final int BACKGROUND_COUNT = 9;
    /**
     * Number of sticker keys, sticker1 to sticker12. stickerPaths fills only packs 1 to 6, so keys
     * 7 to 12 map to empty lists.
     */
    private static final int STICKER_PACK_COUNT = 12;
    public static int lastIndex = -1;
    public static String photoDirectory;
    private static boolean initialized = false;

    static {
        initialized = true;
        photoDirectory = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + AppConfig.FOLDER_NAME;
        new File(photoDirectory).mkdirs();
    }

    private FrameLayout adContainer;
    private ImageView btnSquare;
    private ImageView btnHome;
    private ImageView btnStudio;
    private ImageView btnRate;
    private ImageView btnSetting;
    /**
     * Upper bound for the start index in openGallery; only index 0 passes the check 0 <= pos < 1.
     */
    private final int defaultSource = 1;
    /**
     * Placeholder list sent to the gallery. resizePhotoList refills it with one null per photo
     * slot before each launch.
     */
    private ArrayList<PhotoModel> photoModels = new ArrayList<>();
    /**
     * Mode of the gallery launch that is still pending. onClick or onCreateNew set it, and
     * handleGalleryResult reads it after the gallery returns.
     */
    private int galleryType;
    private ImageView btnNew;
    /**
     * Used as the fragment tag by showFragment for every fragment it adds, whatever tag the caller
     * passes.
     */
    private String fragmentTag = "Square";
    private Animation shakeAnimation;
    private FullScreenAd interstitialAd;
    private ArrayList<String> selectedPaths = null;
    /**
     * Holds File objects built from the picked paths and handed to the blender. It is created
     * fresh for each gallery result.
     */
    private ArrayList selectedFiles;
    /**
     * Hex tints for the selected and unselected bottom menu icons; Color.parseColor reads them in
     * setSelectedMenu.
     */
    private String activeColor = "#759CF9";
    private String inactiveColor = "#DADADC";
    private int selectedMenu = MENU_HOME;
    private String tag = HomeActivity.class.getSimpleName();
    /**
     * Keeps the last dialog built by showConfirmDialog.
     */
    private AlertDialog confirmDialog = null;

    /**
     * Builds one map from key to asset paths and gives the same map to both the scrapbook and the
     * square asset holders. Keys: layout_1..9, border_1..9, bg_1..9, sticker1..12, pattern1..12
     * and square_frame.
     */
    private void loadAssetMap() {

        Map<String, ArrayList<String>> pathMap = new HashMap<String, ArrayList<String>>();

        for (int i = 0; i < LAYOUT_COUNT; i++) {
            pathMap.put("layout_" + (i + 1), layoutPaths(i + 1));
        }

        for (int i = 0; i < BORDER_COUNT; i++) {
            pathMap.put("border_" + (i + 1), borderPaths(i + 1));
        }

        for (int i = 0; i < BACKGROUND_COUNT; i++) {
            pathMap.put("bg_" + (i + 1), backgroundPaths(i + 1));
        }

        for (int i = 1; i <= STICKER_PACK_COUNT; i++) {
            pathMap.put("sticker" + i, stickerPaths(i));
        }

        // Pattern keys run to 12, but patternPaths fills only packs 1 to 8, so pattern9 to
        // pattern12 hold empty lists.
        for (int i = 1; i <= 12; i++) {
            pathMap.put("pattern" + i, patternPaths(i));
        }

        // Each pass writes the same key, so the map ends with a single square_frame entry holding
        // the 44 frame paths.
        for (int i = 0; i < SQUARE_FRAME_COUNT; i++) {
            pathMap.put("square_frame", squareFramePaths());
        }

        ScrapbookAssets.setPathMap(pathMap);
        SquareAssets.setPathMap(pathMap);
    }

    /**
     * LOAD FRAME_SQUARE PATHS
     *
     * @return ArrayList frame path square
     */
    private ArrayList<String> squareFramePaths() {
        // Produces square_frame/frame/border_0.png through border_43.png, 44 paths in all.
        ArrayList<String> paths = new ArrayList<>();
        paths.clear();
        for (int j = 0; j < SQUARE_FRAME_COUNT; j++) {
            paths.add("square_frame/frame/border_" + j + ".png");
        }
        return paths;
    }

    /**
     * LOAD SQUARE BACKGROUND IMAGES
     *
     * @param index is the pattern pack number
     * @return ArrayList patterns path
     */
    private ArrayList<String> patternPaths(int index) {
        // Each known pack lists files pattern_1 to pattern_N in its own folder. N is 12, except 11
        // for packs 6 and 7. Pack 8 uses .png and the rest use .jpg. Any other index returns an
        // empty list, for example patternPaths(3) gives square_bg/pattern/3/pattern_1.jpg to
        // pattern_12.jpg.
        ArrayList<String> paths = new ArrayList<>();
        switch (index) {
            case 1:
                paths.clear();
                for (int j = 1; j <= 12; j++) {
                    paths.add("square_bg/pattern/1/pattern_" + j + ".jpg");
                }
                break;
            case 2:
                paths.clear();
                for (int j = 1; j <= 12; j++) {
                    paths.add("square_bg/pattern/2/pattern_" + j + ".jpg");
                }
                break;
            case 3:
                paths.clear();
                for (int j = 1; j <= 12; j++) {
                    paths.add("square_bg/pattern/3/pattern_" + j + ".jpg");
                }
                break;
            case 4:
                paths.clear();
                for (int j = 1; j <= 12; j++) {
                    paths.add("square_bg/pattern/4/pattern_" + j + ".jpg");
                }
                break;
            case 5:
                paths.clear();
                for (int j = 1; j <= 12; j++) {
                    paths.add("square_bg/pattern/5/pattern_" + j + ".jpg");
                }
                break;
            case 6:
                paths.clear();
                for (int j = 1; j <= 11; j++) {
                    paths.add("square_bg/pattern/6/pattern_" + j + ".jpg");
                }
                break;
            case 7:
                paths.clear();
                for (int j = 1; j <= 11; j++) {
                    paths.add("square_bg/pattern/7/pattern_" + j + ".jpg");
                }
                break;
            case 8:
                paths.clear();
                for (int j = 1; j <= 12; j++) {
                    paths.add("square_bg/pattern/8/pattern_" + j + ".png");
                }
                break;

            default:
                break;
        }
        return paths;
    }

    /**
     * Builds one path per name in backgroundNames. backgroundPaths(2) gives background/2/b11.png
     * through background/2/icon.png, five paths.
     */
    private ArrayList<String> backgroundPaths(int index) {
        ArrayList<String> paths = new ArrayList<>();
        for (int j = 0; j < backgroundNames.length; j++) {
            paths.add("background/" + index + "/" + backgroundNames[j]);
        }
        return paths;
    }

    /**
     * Builds one path per name in borderNames. borderPaths(3) gives frame/border3/b.png,
     * frame/border3/icon.png and so on, nine paths.
     */
    private ArrayList<String> borderPaths(int index) {
        ArrayList<String> paths = new ArrayList<>();
        for (int j = 0; j < borderNames.length; j++) {
            paths.add("frame/border" + index + "/" + borderNames[j]);
        }
        return paths;
    }

    /**
     * LOAD LAYOUT_SQUARE PATHS
     *
     * @param mode is the number of squares in the layout
     * @return ArrayList layout path square
     */
    private ArrayList<String> layoutPaths(int mode) {
        // Mode 1 gives three images, one_square_1 to one_square_3. Modes 2 to 9 give six each,
        // named by the spelled-out count, such as layout/four_square_6.png. Any other mode returns
        // an empty list.
        ArrayList<String> paths = new ArrayList<>();
        switch (mode) {
            case 1:
                for (int j = 1; j <= 3; j++) {
                    paths.add("layout/one_square_" + j + ".png");
                }
                break;
            case 2:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/two_square_" + j + ".png");
                }
                break;
            case 3:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/three_square_" + j + ".png");
                }
                break;
            case 4:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/four_square_" + j + ".png");
                }
                break;
            case 5:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/five_square_" + j + ".png");
                }
                break;
            case 6:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/six_square_" + j + ".png");
                }
                break;
            case 7:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/seven_square_" + j + ".png");
                }
                break;
            case 8:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/eight_square_" + j + ".png");
                }
                break;
            case 9:
                for (int j = 1; j <= 6; j++) {
                    paths.add("layout/nine_square_" + j + ".png");
                }
                break;

            default:
                break;
        }
        return paths;
    }

    /**
     * Each known pack holds files numbered from 1 up to its own count: 39, 40, 49, 35, 56 and 36
     * for packs 1 to 6. Any other mode returns an empty list. For example, stickerPaths(2) ends
     * with sticker/2/40.png.
     */
    private ArrayList<String> stickerPaths(int mode) {
        ArrayList<String> paths = new ArrayList<>();
        switch (mode) {
            case 1:
                paths.clear();
                for (int j = 1; j <= 39; j++) {
                    paths.add("sticker/1/" + j + ".png");
                }
                break;
            case 2:
                paths.clear();
                for (int j = 1; j <= 40; j++) {
                    paths.add("sticker/2/" + j + ".png");
                }
                break;
            case 3:
                paths.clear();
                for (int j = 1; j <= 49; j++) {
                    paths.add("sticker/3/" + j + ".png");
                }
                break;
            case 4:
                paths.clear();
                for (int j = 1; j <= 35; j++) {
                    paths.add("sticker/4/" + j + ".png");
                }
                break;
            case 5:
                paths.clear();
                for (int j = 1; j <= 56; j++) {
                    paths.add("sticker/5/" + j + ".png");
                }
                break;
            case 6:
                paths.clear();
                for (int j = 1; j <= 36; j++) {
                    paths.add("sticker/6/" + j + ".png");
                }
                break;

            default:
                break;
        }
        return paths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdmobConfigTask.launchTasks(getApplicationContext());
        // The ad network's interstitial singleton; only the first call has effect.
        InterstitialManager.init(getApplicationContext());
        // Translucent status bar on KitKat and above
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The order matters. The layout must be inflated before initViews looks up the buttons.
        // initViews must run before bindListeners and the color filter use btnHome, and before the
        // shake animation is started on btnNew. The asset map is filled before any editor fragment
        // can read it.
        setContentView(R.layout.activity_home);
        initImageLoader();
        loadAssetMap();
        initViews();
        bindListeners();
        loadAds();
        initInterstitial();
        btnHome.setColorFilter(Color.parseColor(activeColor));
        btnNew.startAnimation(shakeAnimation);
    }


    /**
     * Looks up the menu buttons, the ad container and the new-item badge. It also loads the shake
     * animation that onCreate starts on btnNew.
     */
    private void initViews() {
        btnHome = (ImageView) findViewById(R.id.btn_home);
        btnStudio = (ImageView) findViewById(R.id.btn_studio);
        btnRate = (ImageView) findViewById(R.id.btn_rate_new);
        btnSetting = (ImageView) findViewById(R.id.btn_setting);
        adContainer = (FrameLayout) findViewById(R.id.container_ads_home);
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_shake);
        btnNew = (ImageView) findViewById(R.id.btn_new);
    }

    /**
     * Routes all home and menu buttons to onClick. The mode buttons are used only here, so they
     * are not kept as fields.
     */
    private void bindListeners() {
        findViewById(R.id.btn_square).setOnClickListener(this);
        findViewById(R.id.btn_scrap_book).setOnClickListener(this);
        findViewById(R.id.btn_blender).setOnClickListener(this);
        findViewById(R.id.btn_pip).setOnClickListener(this);
        findViewById(R.id.btn_add_home).setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnStudio.setOnClickListener(this);
    }

    /**
     * Requests one native ad. A clock check picks the kind: an even millisecond count asks for an
     * app-install ad and an odd one for a content ad, so only one listener is registered per load.
     * Video starts muted. When the ad loads, it replaces whatever is in adContainer. If loading
     * fails, the container is hidden instead.
     */
    private void loadAds() {
        boolean installAd = System.currentTimeMillis() % 2 == 0;
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.ad_native_advanced_id));
        if (installAd) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
                    populateAppInstallAdView(appInstallAd, appInstallAdView);
                    adContainer.removeAllViews();
                    adContainer.addView(appInstallAdView);
                }
            });
        } else {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    populateContentAdView(nativeContentAd, contentAdView);
                    adContainer.removeAllViews();
                    adContainer.addView(contentAdView);
                }
            });
        }
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainer.setVisibility(View.GONE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Links each sub-view to the ad so the SDK can track it, then fills the text fields. The main
     * image is set only when the ad has at least one image. A missing logo is made INVISIBLE, so
     * its space in the layout is kept. setNativeAd is called last, after all views are assigned.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Like populateContentAdView, but for app-install ads. It also sets an icon and a media view.
     * Price, store and star rating are each optional: a null value hides its view, and a value
     * shows it. The icon is read without a null check.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {

        VideoController mVideoController;
        mVideoController = nativeAppInstallAd.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Builds the full-screen ad from its unit id, starts a load and asks to show it straight away.
     * The instance is kept so the add button can show it again later.
     */
    public void initInterstitial() {
        String ADMOB_FULL_SCREEN = getString(R.string.admob_full_id);
        interstitialAd = FullScreenAd.create(this)
                .setEnabled(true)
                .setAdUnitId(ADMOB_FULL_SCREEN);

        interstitialAd.loadAd();
        interstitialAd.showAd();
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the clicked view. Mode buttons pass the minimum photo count to the
        // gallery: 1 for square and PIP, 2 for blender, 9 for scrapbook.
        switch (v.getId()) {
            case R.id.btn_home:
                // popBackStack is queued, not immediate, so the count stays the same during the
                // loop. The loop therefore queues one pop for each stack entry and empties the
                // stack.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
                selectedMenu = MENU_HOME;
                setSelectedMenu(selectedMenu);
                break;
            case R.id.btn_square:
                galleryType = TYPE_SQUARE;
                openGallery(0, 1);
                break;
            case R.id.btn_blender:
                galleryType = TYPE_BLENDER;
                openGallery(0, 2);
                break;
            case R.id.btn_scrap_book:
                galleryType = TYPE_SCRAP_BOOK;
                openGallery(0, 9);
                break;
            case R.id.btn_pip:
                galleryType = 1;
                openGallery(0, 1);
                break;
            case R.id.btn_rate_new:
                // If a fragment is open, this pops one entry and resets the highlight to home
                // before leaving for the store.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    selectedMenu = MENU_HOME;
                    setSelectedMenu(selectedMenu);
                }
                // Opens the app's store page by package name. If no app handles the market scheme,
                // it falls back to the web page for the same package.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
                }
                break;
            case R.id.btn_studio:
                selectedMenu = MENU_STUDIO;
                setSelectedMenu(selectedMenu);
                // Pops the current top entry before stacking the new screen, so moving between
                // Studio and Settings does not build up a deep stack.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                showFragment(new StudioFragment().setActionListener(this), StudioFragment.class.getSimpleName());
                break;
            case R.id.btn_setting:
                selectedMenu = MENU_SETTING;
                setSelectedMenu(selectedMenu);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                showFragment(new SettingFragment(), SettingFragment.class.getSimpleName());
                break;
            case R.id.btn_add_home:
                // The interstitial may be null only if initInterstitial has not run yet.
                if (interstitialAd != null) {
                    interstitialAd.showAd();
                }
                AppPromoDialog dialog = new AppPromoDialog();
                dialog.show(getSupportFragmentManager(), "CrsDialogFragment");
                break;
        }
    }

    public void hideBottomMenu() {
        findViewById(R.id.menu_bottom).setVisibility(View.GONE);
    }

    public void showBottomMenu() {
        findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
    }

    /**
     * First resets all four icons to the inactive tint, then tints the one that matches. An
     * unknown id leaves all of them inactive.
     */
    public void setSelectedMenu(int menuId) {
        btnHome.setColorFilter(Color.parseColor(inactiveColor));
        btnSetting.setColorFilter(Color.parseColor(inactiveColor));
        btnRate.setColorFilter(Color.parseColor(inactiveColor));
        btnStudio.setColorFilter(Color.parseColor(inactiveColor));
        switch (menuId) {
            case MENU_HOME:
                btnHome.setColorFilter(Color.parseColor(activeColor));
                break;
            case MENU_STUDIO:
                btnStudio.setColorFilter(Color.parseColor(activeColor));
                break;
            case MENU_RATE:
                btnRate.setColorFilter(Color.parseColor(activeColor));
                break;
            case MENU_SETTING:
                btnSetting.setColorFilter(Color.parseColor(activeColor));
                break;
            default:
                break;
        }
    }

    /**
     * The save folder, shown on the Settings screen.
     */
    public static String defaultText = photoDirectory;

    /**
     * A preview fills the screen; closing it brings the bottom menu back.
     */
    public void onOpenPreview() {
        hideBottomMenu();
    }

    /**
     * Called when a preview closes; it undoes onOpenPreview by showing the bottom menu again.
     */
    public void closePreview() {
        showBottomMenu();
    }

    /**
     * Lets fragments move the menu highlight without a click.
     */
    public void selectFunction(int menuId) {
        selectedMenu = menuId;
        setSelectedMenu(selectedMenu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data, request code and result must all match. A cancelled pick or an empty result
        // changes nothing.
        if (data != null && requestCode == REQUEST_PICK_CODE && resultCode == RESULT_OK) {
            handleGalleryResult(data);
        }
    }

    /**
     * Adds the fragment on top of the current one, so both stay attached. The back stack entry is
     * named by tag. The slide animations run forward on open and in reverse on pop.
     */
    public void showFragment(BaseFragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.add(R.id.containerFrag, fragment, fragmentTag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Sends the start index, photo count and mode to the gallery. It launches only when pos is 0,
     * the one index below defaultSource. The list it sends holds minNumber null slots.
     */
    private void openGallery(int pos, int minNumber) {
        Intent intent = new Intent(HomeActivity.this, GalleryActivity.class);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", pos);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", minNumber);
        intent.putExtra("EXTRA_PHOTO_STYPE", galleryType);
        if (pos < defaultSource && pos >= 0) {
            // Init list null
            resizePhotoList(minNumber);
            intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModels);
            startActivityForResult(intent, REQUEST_PICK_CODE);
        }
    }

    private void resizePhotoList(int num) {
        photoModels.clear();
        for (int i = 0; i < num; i++) {
            photoModels.add(null);
        }
    }

    /**
     * Sets up the global image loader. Images fade in over 200 ms, and neither memory nor disk
     * caching is used. Requests run newest first (LIFO), at thread priority 3.
     */
    public void initImageLoader() {
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(200);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * ANALYST DATA GALLERY RETURN
     *
     * @param data is intent return
     */
    private void handleGalleryResult(Intent data) {
        // Rebuilds both selection lists from the returned models and skips null entries. The
        // single image path for the PIP and Square modes is taken from the first returned entry.
        if (data != null) {
            selectedPaths = new ArrayList<>();
            selectedFiles = new ArrayList<>();
            ArrayList<PhotoModel> list = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            if (list != null && list.size() > 0) {
                // The menu is hidden before branching. The PIP branch shows it again, because it
                // leaves for a separate activity, and so does an unknown type, which opens nothing.
                hideBottomMenu();
                for (int i = 0; i < list.size(); i++) {
                    PhotoModel model = list.get(i);
                    if (model != null) {
                        selectedPaths.add(model.path);
                        selectedFiles.add(new File(model.path));
                    }
                }
                String path = list.get(0).path;

                switch (galleryType) {
                    case 1: {
                        showBottomMenu();
                        Intent intent = new Intent(HomeActivity.this, PhotoPIPActivity.class);
                        intent.putExtra("EXTRA_IMAGE_PATH", path);
                        startActivity(intent);
                        break;
                    }
                    case TYPE_SQUARE:
                        SquareFragment squareFragment = new SquareFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ExtraKeys.IMAGE_PATH, path);
                        squareFragment.setArguments(bundle);
                        showFragment(squareFragment, SquareFragment.class.getSimpleName());
                        break;
                    case TYPE_SCRAP_BOOK: {
                        // Here the scrapbook fragment replaces the container's content instead of
                        // being added on top. commitAllowingStateLoss lets the commit go through
                        // even after the activity state has been saved, which can happen when
                        // returning from the gallery.
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                .replace(R.id.containerFrag, FreeFragment.newInstance(null, selectedPaths, this).setCloseListener(this))
                                .addToBackStack(FreeFragment.class.getSimpleName()).commitAllowingStateLoss();
                        break;
                    }
                    case TYPE_BLENDER:
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                .replace(R.id.containerFrag, BlendFragment.newInstance(selectedFiles, this))
                                .addToBackStack(BlendFragment.class.getSimpleName()).commitAllowingStateLoss();
                        break;
                    default:
                        showBottomMenu();
                        break;
                }
            }
        }
    }

    /**
     * SHOW CONFIRM DIALOG
     *
     * @param title           is dialog title
     * @param message         is dialog message
     * @param positiveLis     is positive listener
     * @param positiveText    is positive button text
     * @param negativeLis     is negative listener
     * @param negativeText    is negative button text
     */
    public void showConfirmDialog(@Nullable String title, @Nullable String message,
                                  @Nullable DialogInterface.OnClickListener positiveLis, @NonNull String positiveText,
                                  @Nullable DialogInterface.OnClickListener negativeLis, @NonNull String negativeText) {
        // Shows the dialog right away and keeps it in confirmDialog. A null listener on a button
        // simply closes the dialog when that button is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveLis);
        builder.setNegativeButton(negativeText, negativeLis);
        confirmDialog = builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Reads the fragment currently shown in the container to decide what back does.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        // Square and Free fragments handle back themselves. Studio clears a selection first, then
        // pops. Preview pops and restores the menu. Blender asks for confirmation first.
        if (frag instanceof SquareFragment) {
            ((SquareFragment) frag).handleBack();
        } else if (frag instanceof FreeFragment) {
            ((FreeFragment) frag).onBackPressed();
        } else if (frag instanceof StudioFragment) {
            ((StudioFragment) frag).clearSelection();
        } else if (frag instanceof PreviewFragment) {
            super.onBackPressed();
            showBottomMenu();
        } else {
            // For the blender, nothing is popped until the user confirms. Yes pops the blender and
            // shows the menu; no only closes the dialog.
            if (frag instanceof BlendFragment) {
                showConfirmDialog(getString(R.string.Confirm), getString(R.string.do_you_want_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSupportFragmentManager().popBackStack();
                                showBottomMenu();
                            }
                        }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.no));
            } else {
                // When one entry is left, the menu is shown before the pop, because the pop
                // returns to the home screen. With no entries left, back starts the exit flow
                // instead of closing the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    showBottomMenu();
                }
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    confirmExit();
                } else {
                    super.onBackPressed();
                }
            }
        }
        // Runs after every branch, so the highlight returns to home whenever the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            selectedMenu = MENU_HOME;
            setSelectedMenu(selectedMenu);
        }
    }

    /**
     * Sets up the rating prompt so it is allowed from the first launch, with no waiting days and a
     * reminder interval of 99. Any button press calls the given callback.
     */
    public void initRatingDialog(hotchemi.android.rate.OnClickButtonListener callback) {
        hotchemi.android.rate.AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(1)
                .setRemindInterval(99)
                .setDebug(false)
                .setOnClickButtonListener(callback)
                .monitor();
    }

    /**
     * Tries the rating prompt first, and any of its buttons finishes the activity. If the prompt
     * does not show, a promo dialog that cannot be cancelled is shown instead, and closing it
     * finishes the activity.
     */
    private void confirmExit() {
        initRatingDialog(new hotchemi.android.rate.OnClickButtonListener() {
            @Override
            public void onClickButton(int i) {
                finish();
            }
        });
        boolean rateDialogShown = hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
        if (!rateDialogShown) {
            AppPromoDialog dialog = new AppPromoDialog().setOnCloseListener(new AppPromoDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "CrsDialogFragment");
        }
    }

    @Override
    public void onCreateNew() {
        selectedMenu = MENU_HOME;
        setSelectedMenu(selectedMenu);
        galleryType = TYPE_SQUARE;
        openGallery(0, 1);
    }

    @Override
    public void onSaveImage(Bitmap bitmap) {
        SaveImageTask saveImageTask = new SaveImageTask(this, bitmap, null);
        saveImageTask.execute();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        SaveImageTask saveImageTask = new SaveImageTask(this, bitmap, null);
        saveImageTask.execute();
    }

    @Override
    public void onExit() {
        // The dialog cannot be cancelled, so the user must pick an option. On confirm,
        // onExitConfirmed is called.
        ExitDialog dialog = new ExitDialog(this, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onExitConfirmed() {
        // Drops the editor on top of the stack and shows the menu again.
        getSupportFragmentManager().popBackStack();
        showBottomMenu();
    }

    @Override
    public void onClose() {
        showBottomMenu();
    }
}

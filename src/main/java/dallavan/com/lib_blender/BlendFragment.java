/*
 * Hosts the blending screen: it takes picture files, shows a horizontal strip of 30 effect
 * thumbnails, and draws the pictures through a BlenderEditorView placed in a FrameLayout.
 * onViewCreated wires the ad, the views, the thumbnail strip and the editor view in that order.
 * The editor reports back through the OverlayListener methods, and onSurfaceSetup applies the
 * chosen blend once the surface exists. The initial setup, a thumbnail tap and the random button
 * each set currentItem and hand it to the view with applyOperation. Saving asks the view for a
 * capture, and the bitmap comes back through onBitmapReady to Callback.onSaveImage on the UI
 * thread.
 */
package dallavan.com.lib_blender;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import dallavan.com.lib_blender.adapter.ImageAdapter;
import dallavan.com.lib_blender.custom.editor.BlendItem;
import dallavan.com.lib_blender.custom.editor.BlenderEditorView;
import dallavan.com.lib_blender.custom.blend.CosineBlendX;
import dallavan.com.lib_blender.custom.blend.CosineBlendY;
import dallavan.com.lib_blender.custom.blend.CosineMaskX;
import dallavan.com.lib_blender.custom.blend.CosineMaskY;
import dallavan.com.lib_blender.custom.blend.CosineStripeX;
import dallavan.com.lib_blender.custom.blend.CosineStripeY;
import dallavan.com.lib_blender.custom.blend.DiagonalBlender;
import dallavan.com.lib_blender.custom.blend.DiagonalSplitBlend;
import dallavan.com.lib_blender.custom.blend.DiagonalSplitBlendAlt;
import dallavan.com.lib_blender.custom.blend.DiagonalStripeMinus;
import dallavan.com.lib_blender.custom.blend.DiagonalStripePlus;
import dallavan.com.lib_blender.custom.blend.DiamondBlender;
import dallavan.com.lib_blender.custom.blend.HorizontalBandBlender;
import dallavan.com.lib_blender.custom.blend.HorizontalSlideBlender;
import dallavan.com.lib_blender.custom.blend.HorizontalStripe;
import dallavan.com.lib_blender.custom.blend.HyperbolaBlender;
import dallavan.com.lib_blender.custom.blend.LinearBlendDiagonal;
import dallavan.com.lib_blender.custom.blend.LinearBlendDiagonalAlt;
import dallavan.com.lib_blender.custom.blend.MixBlender;
import dallavan.com.lib_blender.custom.blend.RadialBlender;
import dallavan.com.lib_blender.custom.blend.RadialRingStripe;
import dallavan.com.lib_blender.custom.blend.RadialWedgeBlend;
import dallavan.com.lib_blender.custom.blend.RadialWedgeBlendSoft;
import dallavan.com.lib_blender.custom.blend.SineCosineMask;
import dallavan.com.lib_blender.custom.blend.SoftEdgeBlender;
import dallavan.com.lib_blender.custom.blend.SquareBlender;
import dallavan.com.lib_blender.custom.blend.VerticalBandBlender;
import dallavan.com.lib_blender.custom.blend.VerticalSlideBlender;
import dallavan.com.lib_blender.custom.blend.VerticalStripe;
import dallavan.com.lib_blender.custom.blend.WaveBlender;
import dallavan.com.lib_blender.custom.blend.tri.TriBandStripe;
import dallavan.com.lib_blender.custom.gl2.OverlayItem;
import dallavan.com.lib_blender.custom.listener.OverlayListener;
import dallavan.com.lib_blender.custom.gl.CanvasSurfaceView;
import dallavan.com.lib_blender.custom.gl.MultiTouchCanvasView;
import dallavan.com.lib_blender.util.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 블렌딩 이펙트 프래그먼트
public class BlendFragment extends BaseFragment implements View.OnClickListener, ImageAdapter.ItemClickListener, OverlayListener {

    /**
     * Index into the list from buildItems. It matches ImageAdapter's starting selectedPosition of
     * 1, so the highlighted thumbnail is the blend that is applied first. A shorter list, as three
     * files give, applies its last entry, here and for every thumbnail past its end.
     */
    public static final int INITIAL_MODE = 1; // 기본 모드
    /**
     * Number of thumbnails in the strip. For two files buildItems adds exactly this many blenders,
     * in the same order as blend_1 to blend_30, so the i-th thumbnail selects the i-th blender.
     */
    public static final int BLEND_COUNT = 30;

    /**
     * Set by newInstance. Its size picks the list buildItems builds, and loadImages gives the
     * files to the editor view.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Static, so every instance shares it; it backs the thumbnail adapter built in setupRecycler.
     */
    private static ArrayList<String> blendPaths = new ArrayList<>();

    static {
        blendPaths.clear();
        // Runs once per class load and adds 30 paths, blend_1.jpg through blend_30.jpg. A
        // thumbnail's adapter position is used directly as an index into items.
        for (int i = 1; i <= BLEND_COUNT; i++) {
            blendPaths.add("blend/blend_" + i + ".jpg");
        }
    }

    private AdView adView;
    private FrameLayout container;
    private RecyclerView recycler;
    private CanvasSurfaceView blendView;
    private AppCompatSeekBar seekBar;

    private RadioButton move1Button;
    private RadioButton move2Button;
    private RadioButton move3Button;

    /**
     * Set only through newInstance; while it is null, the save and exit buttons do nothing.
     */
    private Callback callback;

    /**
     * Raw list of BlendItem objects from buildItems; callers cast on each get.
     */
    private List items;
    /**
     * Blend most recently chosen. applyOperation passes it to the view, and onSurfaceSetup applies
     * it again once the surface is set up.
     */
    private BlendItem currentItem;

    /**
     * Holds the last capture from onBitmapReady; the posted Runnable reads this field when it
     * runs.
     */
    private Bitmap capturedBitmap;

    /**
     * Host hooks: onExit runs from the exit button's click, and onSaveImage receives the captured
     * bitmap on the UI thread.
     */
    public interface Callback {
        void onExit();

        void onSaveImage(Bitmap bitmap);
    }

    /**
     * Files and callback are stored straight in fields, not in the arguments Bundle.
     */
    public static BlendFragment newInstance(ArrayList<File> files, Callback callback) {
        BlendFragment fragment = new BlendFragment();
        fragment.files = files;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: bindViews must set recycler and container before setupRecycler and
        // setupBlendView use them. loadAd can run first because it finds adView itself.
        loadAd();
        bindViews();
        setupRecycler();
        setupBlendView();
    }

    private void setupBlendView() {
        // The blenders read their thumbnails through AppUtils.
        AppUtils.getInstance().init(getActivity());
        // 오퍼레이션 리스트 담기
        items = buildItems();
        // Math.min keeps the index inside the list, e.g. three files give one item and min(1, 0) =
        // 0.
        currentItem = (BlendItem) items.get(Math.min(INITIAL_MODE, items.size() - 1)); // 초기값 설정

        // This fragment is passed as the listener, so surface, reset and capture events come back
        // to the overrides below. The same object is used both as a BlenderEditorView and as a
        // MultiTouchCanvasView.
        blendView = new BlenderEditorView(getActivity(), this, 2);
        ((BlenderEditorView) blendView).setMovingId(2);
        ((MultiTouchCanvasView) blendView).clearObjects();
        ((MultiTouchCanvasView) blendView).loadImages(files);
        // Index 0 puts the surface beneath the FrameLayout's other children. The height stays
        // WRAP_CONTENT until resizeBlendView sets explicit sizes.
        container.addView(blendView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the blend list from the picture count. Two files give 30 blenders and three files
     * give one; any other count gives an empty list.
     */
    private List buildItems() {
        List blendItems = new ArrayList();
        int pictureCount = files.size();

        // The order below must follow the thumbnail order, because a thumbnail's position picks
        // the entry.
        if (pictureCount == 2) {

            blendItems.add(new CosineBlendX());
            blendItems.add(new CosineBlendY());

            blendItems.add(new VerticalSlideBlender());
            blendItems.add(new HorizontalSlideBlender());

            blendItems.add(new DiagonalSplitBlend());
            blendItems.add(new DiagonalSplitBlendAlt());

            blendItems.add(new HyperbolaBlender());
            blendItems.add(new SoftEdgeBlender());

            blendItems.add(new DiagonalBlender());
            blendItems.add(new WaveBlender());

            blendItems.add(new VerticalBandBlender());
            blendItems.add(new HorizontalBandBlender());

            blendItems.add(new RadialWedgeBlend());
            blendItems.add(new RadialWedgeBlendSoft());

            blendItems.add(new RadialBlender());
            blendItems.add(new SquareBlender());
            blendItems.add(new DiamondBlender());

            blendItems.add(new MixBlender());
            blendItems.add(new CosineMaskX());
            blendItems.add(new CosineMaskY());

            blendItems.add(new LinearBlendDiagonal());
            blendItems.add(new LinearBlendDiagonalAlt());

            blendItems.add(new CosineStripeX());
            blendItems.add(new CosineStripeY());

            blendItems.add(new SineCosineMask());
            blendItems.add(new RadialRingStripe());

            blendItems.add(new DiagonalStripeMinus());
            blendItems.add(new DiagonalStripePlus());

            blendItems.add(new VerticalStripe());
            blendItems.add(new HorizontalStripe());
        } else if (pictureCount == 3) {
            blendItems.add(new TriBandStripe());
        }

        return blendItems;
    }

    /**
     * Looks up adView itself because it runs before bindViews.
     */
    private void loadAd() {
        adView = (AdView) getView().findViewById(R.id.blend_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Horizontal, not reversed, so the thumbnails run left to right from blend_1 onward.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);

        ImageAdapter adapter = new ImageAdapter(getActivity(), blendPaths).setListener(this);
        recycler.setAdapter(adapter);
    }

    /**
     * The three move radio buttons and the exit, save, random and swap buttons all route to
     * onClick. adView is looked up again here, which finds the same view loadAd used.
     */
    private void bindViews() {
        getView().findViewById(R.id.blend_btn_exit).setOnClickListener(this);
        getView().findViewById(R.id.blend_btn_save).setOnClickListener(this);
        getView().findViewById(R.id.blend_btn_random).setOnClickListener(this);
        getView().findViewById(R.id.blend_btn_swap).setOnClickListener(this);

        move1Button = (RadioButton) getView().findViewById(R.id.blend_move1);
        move2Button = (RadioButton) getView().findViewById(R.id.blend_move2);
        move3Button = (RadioButton) getView().findViewById(R.id.blend_move3);

        move1Button.setOnClickListener(this);
        move2Button.setOnClickListener(this);
        move3Button.setOnClickListener(this);

        adView = (AdView) getView().findViewById(R.id.blend_adView);
        container = (FrameLayout) getView().findViewById(R.id.container_suface);
        recycler = (RecyclerView) getView().findViewById(R.id.blend_recycler);
    }

    /**
     * Needs blendView from setupBlendView. It is called from onSurfaceSetup, onItemClick and
     * randomizeOperation.
     */
    public void applyOperation() {
        blendView.setOperation(currentItem);
    }

    @Override
    public void onClick(View v) {
        // Buttons 1, 2 and 3 set moving ids 0, 1 and 2; the id 2 branch matches the value
        // setupBlendView starts with. Each branch unchecks the other two by hand so that only one
        // of them stays checked.
        if (v.getId() == R.id.blend_move1) {
            ((BlenderEditorView) blendView).setMovingId(0);
            move3Button.setChecked(false);
            move2Button.setChecked(false);
        } else if (v.getId() == R.id.blend_move2) {
            ((BlenderEditorView) blendView).setMovingId(1);
            move3Button.setChecked(false);
            move1Button.setChecked(false);
        } else if (v.getId() == R.id.blend_move3) {
            move1Button.setChecked(false);
            move2Button.setChecked(false);
            ((BlenderEditorView) blendView).setMovingId(2);
        } else if (v.getId() == R.id.blend_btn_swap) {
            ((BlenderEditorView) blendView).swapObjects(0, 1);
        } else if (v.getId() == R.id.blend_btn_random) {
            randomizeOperation();
        } else if (v.getId() == R.id.blend_btn_save) {
            // A capture is requested only when a callback exists, because its result goes to
            // callback.onSaveImage through onBitmapReady.
            if (callback != null) {
                blendView.requestCapture();
            }
        } else if (v.getId() == R.id.blend_btn_exit) {
            if (callback != null) {
                callback.onExit();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Runs after the adapter has moved its highlight, so the applied blend follows the
        // highlighted thumbnail.
        currentItem = (BlendItem) items.get(Math.min(position, items.size() - 1));
        applyOperation();
    }

    /**
     * Answer to requestCapture. The bitmap is posted through runOnUiThread so the host handles it
     * on the UI thread, and a null bitmap is dropped. The callback is not checked here because
     * save asks for a capture only when one is set.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) { // 캡쳐해서 전달 받은 비트맵
        Log.d("captureImage ", "222222 " + bitmap);
        capturedBitmap = bitmap;
        if (capturedBitmap != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSaveImage(capturedBitmap);
                }
            });
        }
    }

    /**
     * The next four overlay events are not used on this screen and are left empty.
     */
    @Override
    public void onItemSelected(OverlayItem item) {
    }

    @Override
    public void onItemRemoved(OverlayItem item) {
    }

    @Override
    public void onFilterApplied(OverlayItem item) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * The first point at which the view can take an operation, so the starting currentItem is
     * applied here.
     */
    @Override
    public void onSurfaceSetup() {
        applyOperation();

        Log.d("SurfaceCreated ", "11111 ");
    }

    @Override
    public void onSurfaceReady() {
    }

    @Override
    public void onSurfaceCreated() {
    }

    /**
     * Layout parameters are changed on the UI thread, so the resize is posted there; a ratio of 1
     * makes the view square.
     */
    @Override
    public void onReset() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blendView.setWhRatio(1.f);
                resizeBlendView(blendView, 1.0f); // 뷰의 사이즈를 정사각형으로 처리
            }
        });
    }

    /**
     * Fits a rectangle of width/height ratio whRatio inside the container. Example: a container of
     * 1080x1920 with ratio 1 gives 1080/1920 = 0.5625, which is not above 1, so width is 1080 and
     * height is 1080 / 1 = 1080.
     */
    public void resizeBlendView(CanvasSurfaceView surfaceView, float whRatio) { // 이미지가 화면에 꽉 차도록 레이아웃 사이즈 변경
        float deviceWidth = container.getWidth();
        Log.d("mContainerSuface ", "  " + container.getWidth());
        float deviceHeight = container.getHeight();
        float imageWidth, imageHeight;
        // A ratio of 0 fills the whole container.
        if (whRatio == 0) {
            imageWidth = deviceWidth;
            imageHeight = deviceHeight;
        } else if (deviceWidth / deviceHeight > whRatio) {
            imageWidth = deviceHeight * whRatio;
            imageHeight = deviceHeight;
        } else {
            imageWidth = deviceWidth;
            imageHeight = deviceWidth / whRatio;
        }

        // Skips requestLayout when the current size already matches. The float sizes are compared
        // with the int parameters before truncation.
        if (surfaceView.getLayoutParams().height == imageHeight && surfaceView.getLayoutParams().width == imageWidth) {
            return;
        }

        // The sizes are truncated to whole pixels, e.g. 1080 / 1.5 = 720.0 becomes 720.
        surfaceView.getLayoutParams().height = (int) imageHeight;
        surfaceView.getLayoutParams().width = (int) imageWidth;

        container.requestLayout();
    }

    /**
     * Math.random() is in [0, 1), so scaling by size and truncating gives 0 to size-1. For
     * example, 0.99 * 30 = 29.7 gives 29.
     */
    @SuppressWarnings("unchecked")
    private BlendItem pickRandomItem(List... items) {
        if (items == null) {
            return null;
        }
        if (items.length == 1) {
            return (BlendItem) items[0].get((int) (Math.random() * items[0].size()));
        }
        // With several lists, a list is chosen first with equal chance, so items in short lists
        // are picked more often than items in long ones.
        List oneList = items[(int) (Math.random() * items.length)];
        return (BlendItem) oneList.get((int) (Math.random() * oneList.size()));
    }

    /**
     * Passes the single items list, so pickRandomItem takes its one-list branch.
     */
    private void randomizeOperation() {
        currentItem = pickRandomItem(items);
        applyOperation();
    }
}

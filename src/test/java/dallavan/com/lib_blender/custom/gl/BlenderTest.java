/*
 * Drives the blend editor end to end under Robolectric. Each test opens the editor from the home
 * screen with generated PNG photos, then plays the GL thread by calling the surface callbacks and
 * onDrawFrame by hand. ShadowGl stands in for GLES20 and records the last shader source and each
 * uniform's latest value by name. That lets tests compare the compiled shader with
 * GlOverlay.buildFragmentShader for the expected blend, and read placement values such as ptX, ptY
 * and srcPlace. A test must call openBlender, which also resets the recorded GL state, and then
 * startSurface before it touches the view or waits on a shader.
 */
package dallavan.com.lib_blender.custom.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorrono.aesadsnetwork.PromoTestSupport;

import dallavan.com.lib_blender.BlendFragment;
import dallavan.com.lib_blender.R;
import dallavan.com.lib_blender.custom.blend.*;
import dallavan.com.lib_blender.custom.blend.tri.TriBandStripe;
import dallavan.com.lib_blender.custom.border.BorderImageView;
import dallavan.com.lib_blender.custom.editor.BlendItem;
import dallavan.com.lib_blender.custom.gl2.GlOverlay;
import dallavan.com.lib_blender.custom.gl2.OverlayItem;
import dallavan.com.lib_scrapbook.customview.dialog.ExitDialog;
import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.activity.HomeTestSupport;
import dallavan.com.photosquare.ultility.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The Blender: which blend is applied, how touch places the photos, and capture to save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlenderTest.ShadowGl.class)
public class BlenderTest {
    /** The order of BlendFragment.buildItems for two photos; thumbnail n applies entry n. */
    private static final BlendItem[] OFFERED = {new CosineBlendX(), new CosineBlendY(),
            new VerticalSlideBlender(), new HorizontalSlideBlender(), new DiagonalSplitBlend(),
            new DiagonalSplitBlendAlt(), new HyperbolaBlender(), new SoftEdgeBlender(), new DiagonalBlender(),
            new WaveBlender(), new VerticalBandBlender(), new HorizontalBandBlender(), new RadialWedgeBlend(),
            new RadialWedgeBlendSoft(), new RadialBlender(), new SquareBlender(), new DiamondBlender(),
            new MixBlender(), new CosineMaskX(), new CosineMaskY(), new LinearBlendDiagonal(),
            new LinearBlendDiagonalAlt(), new CosineStripeX(), new CosineStripeY(), new SineCosineMask(),
            new RadialRingStripe(), new DiagonalStripeMinus(), new DiagonalStripePlus(), new VerticalStripe(),
            new HorizontalStripe()};

    /** GL as the frame's draw hands it on: the last shader source and the values of the uniforms. */
    @Implements(GLES20.class)
    public static class ShadowGl {
        /**
         * Each uniform name gets the index of its first lookup as its fake location, so the
         * glUniform shadows can map a location back to a name; nothing shown ever clears this
         * list, so a name keeps its location while the list lives.
         */
        static final List<String> names = new ArrayList<>();
        /**
         * Holds the latest value per uniform name, as an array so scalars and 4x4 matrices fit the
         * same map; openBlender clears it before each editor opens.
         */
        static final Map<String, float[]> uniforms = new HashMap<>();
        /**
         * Only the most recent source is kept, so a match in awaitShader means the latest compile,
         * not an earlier one.
         */
        static String shaderSource;

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            // The shader handle is ignored, so whichever glShaderSource call came last wins.
            shaderSource = source;
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Example: the first lookup of "ptX" returns 0 and "ptY" then gets 1; a second lookup
            // of "ptX" returns 0 again. The program is ignored, so one name shares one location
            // across programs.
            if (!names.contains(name)) {
                names.add(name);
            }
            return names.indexOf(name);
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            // The location must be one handed out by glGetUniformLocation above, since it is used
            // as an index into names.
            uniforms.put(names.get(location), new float[]{x});
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            // Copies the 16 floats at offset, so later reuse of the caller's array can't change
            // what the test reads; count and transpose are ignored, so only the first matrix is
            // kept, exactly as passed.
            uniforms.put(names.get(location), Arrays.copyOfRange(value, offset, offset + 16));
        }
    }

    /**
     * Holds the generated photos and is emptied after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both fields are set by openBlender and used by every helper below.
     */
    private BlendFragment fragment;
    private MultiTouchCanvasView blendView;

    /** Clicks Blender on the home screen and answers the picker with the photos. */
    private void openBlender(int photos) throws Exception {
        String[] paths = new String[photos];
        for (int i = 0; i < photos; i++) {
            // Every photo is a blank 200x100 PNG; the 2:1 shape is what makes the cover ratios in
            // moveButtonsChooseWhatTouchPlaces come out as 2 and 1.
            File file = folder.newFile("photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        // Reset before opening, so a shader or uniform left by an earlier test can't satisfy a
        // wait or assertion here.
        ShadowGl.uniforms.clear();
        ShadowGl.shaderSource = null;
        HomeActivity home = HomeTestSupport.home();
        HomeTestSupport.pick(home, R.id.btn_blender, paths);
        // The home screen places the editor in containerFrag; the cast fails if anything else is
        // shown there.
        fragment = (BlendFragment) home.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        // The GL view is the first child of the surface container.
        blendView = (MultiTouchCanvasView) ((FrameLayout) view(R.id.container_suface)).getChildAt(0);
    }

    /** What the GL thread does when the surface comes up: created, first frame, square size. */
    private void startSurface() {
        // Creation and one frame run first; idling the main looper then handles whatever they
        // posted before the size arrives.
        blendView.onSurfaceCreated(null, null);
        blendView.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The 300x300 size is what later checks rely on: the saved picture's dimensions, the cover
        // ratios and the touch normalisation.
        blendView.onSurfaceChanged(null, 300, 300);
    }

    private View view(int id) {
        // Looks ids up in the fragment's own view, so it needs the fragment to have a view.
        return fragment.getView().findViewById(id);
    }

    private OverlayItem photo(int position) {
        // Entries in objects are OverlayItems in photo order; position 0 is the first picked photo
        // until a swap.
        return (OverlayItem) blendView.objects.get(position);
    }

    /** Operations reach the frame on the GL thread; the next frame drawn compiles their shader. */
    private void awaitShader(final BlendItem... expected) throws Exception {
        // Each poll draws one frame, so operations queued for the GL thread run and the shader is
        // rebuilt; the wait ends once the last compiled source equals the fragment shader built
        // for the expected items.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                blendView.onDrawFrame(null);
                return GlOverlay.buildFragmentShader(expected).equals(ShadowGl.shaderSource);
            }
        });
    }

    /** The thumbnail shows inside the selection mark, which is drawn only on the selected one. */
    private static void assertMarked(boolean marked, View thumb) {
        // The thumbnail is rendered into a bitmap of its own size, so the view's mark and the
        // image share one set of coordinates.
        Bitmap drawn = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(drawn));
        Bitmap image = ((BitmapDrawable) ((BorderImageView) thumb).getDrawable()).getBitmap();
        int colour = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // The centre must show the image unchanged, whether or not the view is marked.
        assertEquals(colour, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // The sample point sits at 1/16 of the width, inside the edge strip where the mark is
        // drawn; for a 160 px thumbnail that is x = 10. It differs from the image colour only when
        // the mark is present.
        assertEquals(marked, colour != drawn.getPixel(drawn.getWidth() / 16, drawn.getHeight() / 2));
    }

    @Test
    public void blendsTwoPhotosThenSwapsSavesAndExits() throws Exception {
        openBlender(2);
        startSurface();
        // With two photos the editor starts on OFFERED[1], the blend of the second thumbnail.
        awaitShader(OFFERED[1]);
        // Kept to check the swap by identity, not by equal content.
        OverlayItem first = photo(0);

        view(R.id.blend_btn_swap).performClick();
        // Swap reorders the objects list, so the former first photo now sits at position 1.
        assertSame(first, photo(1));

        view(R.id.blend_btn_save).performClick();
        // The capture is completed by a frame, so one is drawn by hand after the click.
        blendView.onDrawFrame(null);
        // The toast marks the end of the save; the listing below would race it otherwise.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/" + AppConfig.FOLDER_NAME).listFiles();
        // Exactly one file means the one click wrote one picture.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture has the 300x300 size given in startSurface.
        assertEquals(300, picture.getWidth());
        assertEquals(300, picture.getHeight());

        view(R.id.blend_btn_exit).performClick();
        // Exit asks through ExitDialog instead of leaving at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thumbnailsAndRandomApplyTheOfferedBlends() throws Exception {
        openBlender(2);
        startSurface();
        final RecyclerView recycler = (RecyclerView) view(R.id.blend_recycler);
        // One thumbnail per entry of OFFERED, the two-photo list.
        assertEquals(30, recycler.getAdapter().getItemCount());
        final BorderImageView thumb0 = (BorderImageView) recycler.findViewHolderForAdapterPosition(0).itemView;
        final BorderImageView thumb1 = (BorderImageView) recycler.findViewHolderForAdapterPosition(1).itemView;
        // Thumbnails get their images later, so pixels are read only once both have a drawable.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumb0.getDrawable() != null && thumb1.getDrawable() != null;
            }
        });
        // The initial mark is on thumbnail 1, which matches the OFFERED[1] shader at startup.
        assertMarked(true, thumb1);
        assertMarked(false, thumb0);

        thumb0.performClick();
        // The click's work is posted; idling runs it before the shader wait.
        shadowOf(Looper.getMainLooper()).idle();
        awaitShader(OFFERED[0]);
        // Holders are looked up again, so the check reads whichever views are bound now.
        assertMarked(true, recycler.findViewHolderForAdapterPosition(0).itemView);
        assertMarked(false, recycler.findViewHolderForAdapterPosition(1).itemView);

        // A random pick can't be predicted, so the wait accepts any of the offered shaders.
        view(R.id.blend_btn_random).performClick();
        final List<String> offered = new ArrayList<>();
        for (BlendItem item : OFFERED) {
            offered.add(GlOverlay.buildFragmentShader(item));
        }
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                blendView.onDrawFrame(null);
                return offered.contains(ShadowGl.shaderSource);
            }
        });
    }

    @Test
    public void threePhotosGetTheirOneBlendFromEveryThumbnail() throws Exception {
        openBlender(3);
        startSurface();
        // With three photos the editor starts on TriBandStripe.
        awaitShader(new TriBandStripe());
        ((RecyclerView) view(R.id.blend_recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking another thumbnail still leaves the same single three-photo blend.
        awaitShader(new TriBandStripe());
    }

    @Test
    public void moveButtonsChooseWhatTouchPlaces() throws Exception {
        openBlender(2);
        startSurface();
        // A 200x100 photo covers the 300x300 view: 600x300 around the centre.
        assertEquals(2f, photo(0).getRatioX(), 0.001f);
        // Covering 300x300 with a 200x100 photo scales it by 3 to 600x300, so the ratios against
        // the view are 600/300 = 2 and 300/300 = 1.
        assertEquals(1f, photo(0).getRatioY(), 0.001f);

        // Move 1 directs touch to photo 0: dragging from (150,150) to (170,180) offsets it by
        // (20,30) view pixels and leaves photo 1 alone.
        view(R.id.blend_move1).performClick();
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 170, 180);
        touch(MotionEvent.ACTION_UP, 170, 180);
        assertEquals(20f, photo(0).getOffsetX(), 0.001f);
        assertEquals(30f, photo(0).getOffsetY(), 0.001f);
        assertEquals(0f, photo(1).getOffsetX(), 0.001f);

        // Move 2 directs touch to photo 1.
        view(R.id.blend_move2).performClick();
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        // The second finger goes down as pointer index 1, packed into the action; the fingers
        // start 100 px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
        // The fingers are now 140 px apart (80 to 220), so the scale becomes 140 / 100 = 1.4.
        touch(MotionEvent.ACTION_MOVE, 80, 150, 220, 150);
        assertEquals(1.4f, photo(1).getUserScaleX(), 0.001f);
        assertEquals(1f, photo(0).getUserScaleX(), 0.001f);
        // Only the scale changes while pinching.
        assertEquals(0f, photo(1).getOffsetX(), 0.001f);

        // Move 3 makes a touch set the point uniforms instead of moving a photo.
        view(R.id.blend_move3).performClick();
        touch(MotionEvent.ACTION_DOWN, blendView.getWidth() / 4f, blendView.getHeight() / 2f);
        // Uniforms reach the shadow only when a frame is drawn.
        blendView.onDrawFrame(null);
        // The point is normalised by the view size: width/4 gives 0.25 and height/2 gives 0.5.
        assertEquals(0.25f, ShadowGl.uniforms.get("ptX")[0], 0.001f);
        assertEquals(0.5f, ShadowGl.uniforms.get("ptY")[0], 0.001f);
        // Photo 0 keeps the offset from the earlier drag.
        assertEquals(20f, photo(0).getOffsetX(), 0.001f);
    }

    @Test
    public void clockwiseTurnOfTheFingersTurnsThePhotoClockwise() throws Exception {
        openBlender(2);
        startSurface();
        view(R.id.blend_move1).performClick();
        // Two fingers start level, 100 px apart around (150,150).
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
        // 30 degrees clockwise on screen, where y grows downward.
        touch(MotionEvent.ACTION_MOVE, 106.7f, 125, 193.3f, 175);
        // srcPlace is set during the frame, so one is drawn before reading it.
        blendView.onDrawFrame(null);
        // srcPlace takes the view to the photo; its inverse takes the photo's x axis to GL's y-up view.
        float[] photo = new float[16];
        // Matrix is column-major, so elements 0 and 1 of the inverse are the x and y of the mapped
        // x axis. The finger vector went from (100,0) to (86.6,50), which is 30 degrees clockwise
        // in y-down screen space and reads as -30 degrees once y points up.
        Matrix.invertM(photo, 0, ShadowGl.uniforms.get("srcPlace"), 0);
        assertEquals(-30, Math.toDegrees(Math.atan2(photo[1], photo[0])), 0.5);
    }

    private void touch(int action, float... xy) {
        // Coordinates come in x,y pairs, one per pointer; the assertion requires the view to
        // consume every event.
        assertTrue(HomeTestSupport.touch(blendView, action, xy));
    }
}

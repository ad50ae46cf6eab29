/*
 * Runs as its own GL renderer and gates drawing on the surface's shape. onSurfaceCreated reads the
 * GL texture limits and calls onGlCreated. onSurfaceChanged accepts a size only once its
 * width/height ratio is within 0.01 of whRatio; it then stores the size, sets the viewport and
 * marks the surface ready. Each later frame runs the three draw hooks and then captureFrame. Other
 * threads talk to the GL thread through requestCapture, which sets a flag read on the next frame,
 * and setOperation, which queues a task that hands the items to frame.
 */
package dallavan.com.lib_blender.custom.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.Log;

import dallavan.com.lib_blender.custom.editor.BlendItem;
import dallavan.com.lib_blender.custom.gl2.GlOverlay;
import dallavan.com.lib_blender.custom.listener.OverlayListener;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CanvasSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Zero until onSurfaceChanged accepts a size; only set there.
     */
    protected float surfaceWidth, surfaceHeight;
    protected OverlayListener callback;
    protected boolean surfaceReady;
    /**
     * Set by requestCapture and cleared by captureFrame, so each request yields one capture.
     */
    protected boolean captureRequested;
    private String startInfo, endInfo;
    protected String debugOps;
    protected float splitV;
    protected int maxTextureUnits, maxTextureSize;
    /**
     * Defaults to 1.0, so until setWhRatio changes it only a square surface is accepted.
     */
    protected float whRatio;

    /**
     * Cleared in onSurfaceCreated so that the next frame only calls onReset instead of drawing.
     */
    private boolean rendererReady;
    protected GlOverlay frame;

    /**
     * Latches: once true, checkPreferredSize accepts every later size, whatever its ratio.
     */
    private boolean preferredSizeReached;
    private final static String TAG = "CmGLSV";

    public CanvasSurfaceView(Context context, OverlayListener callback) {
        super(context);
        this.callback = callback;
        startInfo = getClass().getName() + "->draw() Start.";
        endInfo = getClass().getName() + " ->draw() End.";
        whRatio = 1.0f;
    }

    /**
     * The flag is cleared before the callback runs, so a requestCapture made inside onBitmapReady
     * starts a new capture. The bitmap handed over is null if readPixels caught a GLException.
     */
    protected void captureFrame() {
        Log.d("captureImage ", " " + captureRequested);
        if (captureRequested) {
            Bitmap bitmap = readPixels( 0, 0,
                    (int) surfaceWidth,
                    (int) surfaceHeight);
            captureRequested = false;
            Log.d("createBitmapFrom ", " " + bitmap + "______" + callback);
            callback.onBitmapReady(bitmap);
        }
    }

    /**
     * Returns null when glReadPixels throws GLException. GL returns rows bottom-up, so the loop
     * writes them top-down into flipped.
     */
    protected Bitmap readPixels(int x, int y, int width, int height) {
        int pixels[] = new int[width * height];
        int flipped[] = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(pixels);
        ib.position(0);
        Bitmap bitmap = null;
        try {
            GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, ib);
            // Swap the red and blue channels and flip the rows vertically
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int pix = pixels[i * width + j];
                    // Masking after the shift drops the sign-extended alpha bits. Example: pix
                    // 0x80123456 gives pb 0x12, pr 0x00560000 and swapped 0x80563412.
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int swapped = (pix & 0xff00ff00) | pr | pb;
                    // Row i moves to row height-i-1; with height 480, row 0 lands in row 479.
                    flipped[(height - i - 1) * width + j] = swapped;
                }
            }
            bitmap = Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {
        }
        return bitmap;
    }

    protected void onBeforeDraw() {
    }


    protected void onDrawContent() {
    }


    protected void onAfterDraw() {
    }

    public int getMaxTextureUnits() {
        return maxTextureUnits;
    }

    public float getSplitV() {
        return splitV;
    }


    protected boolean checkPreferredSize(float whRatio, float surfaceWidth, float surfaceHeight) {
        Log.d("isPreferredSize ", " " + whRatio + "__" + surfaceWidth + "__" + surfaceHeight);
        if (!preferredSizeReached) {
            // Example: whRatio 0.75 with 720x960 gives 0.75 and passes; 720x1280 gives 0.5625 and
            // fails.
            preferredSizeReached = Math.abs(whRatio - surfaceWidth / surfaceHeight) < 0.01;
            Log.d("isPreferredSize ", "1111111  "  +surfaceReady);
            Log.d("isPreferredSize ", "1111111  "  + (double) Math.abs(whRatio - surfaceWidth / surfaceHeight));
        }
        return preferredSizeReached;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        Log.d("aaaaa ","8888888  " + rendererReady +"__"+ surfaceReady);
        // The first frame after each onSurfaceCreated only calls onReset and draws nothing.
        if (!rendererReady) {
            callback.onReset();
            rendererReady = true;
        } else if (surfaceReady) {
            Log.d("aaaaa ","7777777  ");
            onBeforeDraw();
            onDrawContent();
            onAfterDraw();
            // Capture runs after the hooks, so the pixels read include this frame's drawing.
            captureFrame();
        }
    }

    protected void onViewportChanged() {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("onSurfaceChanged ", " " + checkPreferredSize(whRatio, width, height));
        // Both calls get the same answer, because the inputs are the same and a true result is
        // latched.
        if (checkPreferredSize(whRatio, width, height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateDebugInfo();
            onViewportChanged();
            callback.onSurfaceReady();
            // Set only after onSurfaceReady returns, so frames drawn during that callback still
            // skip the hooks.
            surfaceReady = true;
            GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
            requestRender();
        }
    }

    protected void onGlCreated() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        callback.onSurfaceCreated();
        rendererReady = false;
        int[] values = new int[1];
        // The same one-element array is reused for both queries.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, values, 0);
        maxTextureUnits = values[0];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, values, 0);
        maxTextureSize = values[0];
        onGlCreated();
    }

    public void requestCapture() {
        captureRequested = true;
        requestRender();
    }

    public void setOperation(final BlendItem... operation) {
        Log.d("setOperationxxx ", "111111 ");
        Log.d(TAG, " setOperation: ");
        // Null entries are left out of the debug text but are still passed to OperationTask.
        debugOps = " ";
        if (operation != null) {
            for (BlendItem op : operation) {
                if (op != null) {
                    debugOps += op.getClass().getSimpleName() + "||";
                }
            }
        }
        updateDebugInfo();
        queueEvent(new OperationTask(operation));
    }

    public void setSplitV(float splitV) {
        this.splitV = splitV;
    }

    public void setWhRatio(float whRatio) {
        this.whRatio = whRatio;
    }

    protected void updateDebugInfo() {
        String info = " maxNumOfText:" + maxTextureUnits +
                " maxTextSize:" + maxTextureSize +
                " surWidth:" + surfaceWidth +
                " surHeight:" + surfaceHeight;
        startInfo = getClass().getName() + "->draw() Starts."+ " openGLInfo:" + info + " debugOps:" + debugOps;
        endInfo = getClass().getName() + "->draw() Ends."+ " openGLInfo:" + info + " debugOps:" + debugOps;
    }

    /**
     * Runs on the GL thread through queueEvent.
     */
    class OperationTask implements Runnable {
        BlendItem[] operations;

        OperationTask(BlendItem[] operations) {
            Log.d("OperationTask ", " " + operations);
            this.operations = operations;
        }

        @Override
        public void run() {
            // Does nothing while frame is null or no array was given.
            if (frame != null && operations != null) {
                frame.setOperations(operations);
                requestRender();
            }
        }

    }
}

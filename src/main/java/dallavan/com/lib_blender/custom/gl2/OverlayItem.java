package dallavan.com.lib_blender.custom.gl2;

import android.opengl.Matrix;
import android.util.Log;
import dallavan.com.lib_blender.custom.editor.touch.TouchHandler.Placement;

/**
 * Base abstract class for a renderable OpenGL overlay item.
 * <p>
 * Holds the item's placement (offset, rotation in radians, scale), its scale ratios
 * relative to the view, and builds the model matrix from them.
 */
public abstract class OverlayItem {
    // ------------------------------------------------------------------------
    // Static constants & accessors
    // ------------------------------------------------------------------------

    /** Flags for placeFromSource */
    public static final int FLAG_ALIGN_START = 1;
    public static final int FLAG_SCALE_XY = 2;
    public static final int ALIGN_NONE = 0;

    public static final int MAX_LAYERS = 9;

    // Part of the item that must stay inside the view when it is placed
    protected static final float MARGIN_X = 80f;
    protected static final float MARGIN_Y = 80f;

    /**
     * These values are also passed as the placeWithSnap mode, where 0 applies position and scale,
     * 1 the position only and 2 the scale only.
     */
    public static final int MODE_CENTER = 0;
    public static final int MODE_FIT = 1;
    public static final int MODE_STRETCH = 2;

    protected static final String TAG = "Overlay";

    // ------------------------------------------------------------------------
    // Core fields
    // ------------------------------------------------------------------------

    protected int type;
    protected String name;

    /** Model matrix, a copy used while multiplying, and the rotation matrix */
    protected float[] modelMatrix = new float[16];
    protected float[] modelMatrixCopy = new float[16];
    protected float[] rotationMatrix = new float[16];

    /**
     * Item bounds in view-centered pixels, written only when placeWithSnap accepts a placement.
     */
    protected float left, top, right, bottom;

    /** Current view dimensions */
    protected float viewWidth, viewHeight;

    // Item size in pixels before the user scale is applied
    protected float imageWidth, imageHeight;

    // ------------------------------------------------------------------------
    // Fit / scale related fields
    // ------------------------------------------------------------------------
    /**
     * Which transform steps are applied to the model matrix
     */
    protected boolean translationEnabled;
    protected boolean rotationEnabled;
    protected boolean scaleEnabled;

    /** Scale factors set by placement */
    protected float userScaleX, userScaleY;
    /** Item size relative to the view size */
    protected float ratioX, ratioY;
    protected float offsetRatioX, offsetRatioY;
    /**
     * True until the first reapplyTransform, which then places the item at the center.
     */
    protected boolean needsInit;
    protected int fitMode;
    protected boolean fitInside;

    // ------------------------------------------------------------------------
    // Runtime orientation & position
    // ------------------------------------------------------------------------
    protected float rotation;     // radians

    protected float offsetX, offsetY;

    /** Snaps position, scale and rotation to the view while placing the item */
    protected boolean snapEnabled;

    /** View size relative to the fitted item size */
    protected float fitScaleY, fitScaleX;

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------

    /**
     * Create a new OverlayItem.
     *
     * @param name item name
     * @param type  numeric type id
     * @param viewWidth initial view width
     * @param viewHeight initial view height
     * @param fitMode one of MODE_CENTER, MODE_FIT, MODE_STRETCH
     */
    public OverlayItem(String name, int type, int viewWidth, int viewHeight, int fitMode) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.name = name;
        this.type = type;
        this.fitMode = fitMode;

        translationEnabled = true;
        rotationEnabled = true;
        scaleEnabled = true;
        snapEnabled = true;
        offsetRatioY = 0f;
        offsetRatioX = 0f;
        fitScaleY = 1f;
        fitScaleX = 1f;
        ratioY = 1f;
        ratioX = 1f;
        userScaleY = 1f;
        userScaleX = 1f;

        needsInit = true;
    }

    /**
     * Recompute the scale ratios for the current fit mode.
     */
    protected void recomputeScale() {
        // Any zero size would divide by zero below, so the ratios fall back to 1 and the cached
        // sizes are left unchanged.
        if (imageHeight == 0 || imageWidth == 0 || viewHeight == 0 || viewWidth == 0) {
            ratioY = 1f;
            ratioX = 1f;
            return;
        }
        // With fitInside only fitScale and offsetRatio are refreshed. Without it, ratioX, ratioY
        // and the cached size are rewritten. MODE_CENTER uses the fitted size, MODE_FIT the
        // covering one.
        if (fitMode == MODE_CENTER){
            if (fitInside){
                updateFillMetrics();
            } else {
                applyFillScale();
            }
        } else if (fitMode == MODE_FIT){
            if (fitInside){
                updateFitMetrics();
            } else {
                applyFitScale();
            }

        } else {// MODE_STRETCH
            applyStretchScale();
        }
    }


    /**
     * Uses the item's own pixel size against the view and does not keep its aspect ratio.
     * imageWidth and imageHeight stay unchanged.
     */
    protected void applyStretchScale(){
        ratioX = imageWidth / viewWidth;
        ratioY = imageHeight / viewHeight;
    }

    /**
     * Scales the item, keeping its aspect ratio, until it covers the whole view: one ratio becomes
     * 1, the other at least 1. Example: a view 1000 wide and 2000 high with a 1000 by 1000 item
     * gives scaledW 2000 and scaledH 2000, so ratioX 2 and ratioY 1.
     */
    private void applyFitScale(){
        float scaledW, scaledH;
        if (viewHeight >= viewWidth) {
            if (viewHeight / viewWidth >= imageHeight / imageWidth) {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            } else {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            }
        } else {
            if (viewWidth / viewHeight >= imageWidth / imageHeight) {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            } else {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            }
        }
        // Scale ratios relative to the view
        ratioX = scaledW / viewWidth;
        ratioY = scaledH / viewHeight;
        // The cached size becomes the scaled size. The aspect ratio is kept, so a repeated call
        // with the same view yields the same result.
        imageWidth = scaledW;
        imageHeight = scaledH;
    }

    /**
     * Finds the same covering size as applyFitScale but only records how much of it the view
     * shows. Ratios and cached sizes stay untouched.
     */
    private void updateFitMetrics(){
        float scaledW;
        float scaledH;
        if (viewHeight >= viewWidth) {
            if (viewHeight / viewWidth >= imageHeight / imageWidth) {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            } else {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            }
        } else {
            if (viewWidth / viewHeight >= imageWidth / imageHeight) {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            } else {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            }
        }
        // Each factor is at most 1 here. Example: scaledW 2000 over a 1000-wide view gives
        // fitScaleX 0.5.
        fitScaleX = viewWidth / scaledW;
        fitScaleY = viewHeight / scaledH;
        // Share hidden on each side, 0.25 for the example above.
        offsetRatioX = (1 - fitScaleX) / 2;
        offsetRatioY = (1 - fitScaleY) / 2;
    }

    /**
     * Scales the item, keeping its aspect ratio, until it fits inside the view: one ratio becomes
     * 1, the other at most 1. Example: a 1000 by 2000 view with a 1000 by 1000 item gives ratioX 1
     * and ratioY 0.5. Skipped while the view has no size, which would lose the item's size.
     */
    public void applyFillScale(){
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scaledW;
        float scaledH;
        if (viewHeight >= viewWidth) {
            if (viewHeight / viewWidth >= imageHeight / imageWidth) {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            } else {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            }
        } else {
            if (viewWidth / viewHeight >= imageWidth / imageHeight) {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            } else {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            }
        }
        // Scale ratios relative to the view
        ratioX = scaledW / viewWidth;
        ratioY = scaledH / viewHeight;
        imageWidth = scaledW;
        imageHeight = scaledH;
    }
    /**
     * Finds the same fitted size as applyFillScale, recorded only as fitScale and offsetRatio.
     */
    private void updateFillMetrics(){
        float scaledW;
        float scaledH;
        if (viewHeight >= viewWidth) {
            if (viewHeight / viewWidth >= imageHeight / imageWidth) {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            } else {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            }
        } else {
            if (viewWidth / viewHeight >= imageWidth / imageHeight) {
                scaledH = viewHeight;
                scaledW = imageWidth * scaledH / imageHeight;
            } else {
                scaledW = viewWidth;
                scaledH = imageHeight * scaledW / imageWidth;
            }
        }
        // Factors are at least 1 here, so offsetRatio is zero or negative. For example, fitScaleY
        // 2 gives offsetRatioY -0.5.
        fitScaleX = viewWidth / scaledW;
        fitScaleY = viewHeight / scaledH;
        offsetRatioX = (1 - fitScaleX) / 2;
        offsetRatioY = (1 - fitScaleY) / 2;
    }

    /*** POSITION / TRANSFORM UTILITIES *************************************************************************/

    /** Rebuild model matrix using cached translation, rotation and scale. */
    protected void updateMatrix() {
        // The order is translate, rotate, scale, so the scale acts in the item's own frame before
        // it is rotated and moved.
        Matrix.setIdentityM(modelMatrix, 0);
        if (translationEnabled){
            // Pixel offsets from the view center become clip-space units: offsetX 270 in a
            // 1080-wide view gives 0.5. Y is negated because the pixel offset grows downward and
            // clip space grows upward.
            Matrix.translateM(modelMatrix, 0, 2 * offsetX / viewWidth, -2 * offsetY / viewHeight, 0f);
        }
        if (rotationEnabled){
            // rotation is kept in radians, but setRotateM takes degrees.
            Matrix.setRotateM(rotationMatrix, 0,(float) (rotation * 180f/Math.PI), 0f, 0f, 1f);
            // multiplyMM must not write into one of its own inputs, so the left operand is a copy.
            modelMatrixCopy = modelMatrix.clone();
            Matrix.multiplyMM(modelMatrix, 0, modelMatrixCopy, 0, rotationMatrix, 0);
        }
        // The ratio scales the item to its fitted size, and userScale is the placement's scale
        // applied on top of it.
        if (scaleEnabled) {
            Matrix.scaleM(modelMatrix, 0,
                    userScaleX * ratioX,
                    userScaleY * ratioY,
                    1f
            );
        }
    }

    /**
     * Attempt to place this item using a Placement object and flags.
     *
     * @param req     requested coordinates
     * @param flags   with FLAG_SCALE_XY set the separate x/y scales are used, otherwise the uniform scale
     * @param touchMode same meaning as mode in placeWithSnap
     * @return true if placement applied.
     */
    public boolean placeFromSource(Placement req, int flags, int touchMode) {
        Log.d("xxxxxxxxxxx ", " ");
        // FLAG_SCALE_XY selects separate x and y scales; otherwise both axes get the uniform
        // scale.
        return placeWithSnap(req.getX(), req.getY(),
                (flags & FLAG_SCALE_XY) != 0 ? req.getScaleX() : req.getScale(),
                (flags & FLAG_SCALE_XY) != 0 ? req.getScaleY() : req.getScale(),
                req.getRotation(), touchMode);
    }

    /**
     * Apply position / scale / rotation with optional snapping and bounds checks.
     *
     * @param x x center coordinate
     * @param y y center coordinate
     * @param scaleX proposed horizontal scale multiplier
     * @param scaleY proposed vertical scale multiplier
     * @param rotationRad proposed rotation (radians)
     * @param mode 1 applies the position only, 2 applies the scale only (with scale and rotation snapping), anything else applies both
     * @return true if placement accepted
     */
    protected boolean placeWithSnap(float x, float y,
                                    float scaleX, float scaleY,
                                    float rotationRad,
                                    int mode) {
        if (snapEnabled){// snap
            // Coordinates are centered on the view. paL is the distance from the item's left edge
            // to the view's left border, and paR and paB are the same for the right and bottom.
            // paT still needs viewHeight / 2 added below.
            float paL = x - imageWidth * scaleX / 2 + viewWidth / 2;
            float paT = y - imageHeight * scaleY / 2;
            float paR = imageWidth * scaleX / 2 + x - viewWidth / 2;
            float paB = imageHeight * scaleY / 2 + y - viewHeight / 2;
            // An edge within 20 px of a border is moved flush with it. Left wins over right and
            // top over bottom.
            if (Math.abs(paL) < 20) {
                x = -viewWidth / 2 + imageWidth * scaleX / 2;
            } else if (Math.abs(paR) < 20) {
                x = viewWidth / 2 - imageWidth * scaleX / 2;
            }
            if (Math.abs(viewHeight / 2 + paT) < 20) {
                y = -viewHeight / 2 + imageHeight * scaleY / 2;
            } else if (Math.abs(paB) < 20) {
                y = viewHeight / 2 - imageHeight * scaleY / 2;
            }

            // Scale snaps when the scaled horizontal or vertical size is within 30 px of the view.
            // For example, imageWidth 500 at scale 2.13 is 1065 px in a 1080 view and becomes
            // 2.16 on both axes. The rotation is stored here, before the bounds check. Only an
            // angle whose remainder past a multiple of 90 degrees is at most 0.08 rad snaps, and
            // truncation toward zero picks the lower multiple, so 1.60 rad becomes π/2.
            if (mode == 2){
                float scaledX = imageWidth * scaleX;
                float scaledY = imageHeight * scaleY;
                if (Math.abs(scaledX - viewWidth) < 30){
                    scaleY = scaleX = viewWidth / imageWidth;
                } else if (Math.abs(scaledY - viewHeight) < 30){
                    scaleY = scaleX = viewHeight / imageHeight;
                }

                // Snap rotation to a multiple of 90 degrees when close to it
                rotation = Math.abs(rotationRad % (Math.PI / 2)) <= 0.08
                        ? (float) ((int) (rotationRad / (Math.PI / 2)) * Math.PI / 2) : rotationRad;
            }
        }
        boolean placed = false;
        // Bounds of the proposed placement, using the possibly snapped values.
        float vl = x - imageWidth/2 * scaleX;
        float vr = x + imageWidth/2 * scaleX;
        float vt = y - imageHeight/2 * scaleY;
        float vb = y + imageHeight/2 * scaleY;
        // The placement is rejected unless at least MARGIN_X and MARGIN_Y px of the item stay
        // inside the view. In a 1080-wide view the left edge must be at most 460.
        if (vl > viewWidth/2 - MARGIN_X || vr < - viewWidth/2 + MARGIN_X ||
                vt > viewHeight/2 - MARGIN_Y || vb < - viewHeight/2 + MARGIN_Y) {
            // Too far outside the view → reject.
        } else {
            if (mode == 1){
                offsetX = x;
                offsetY = y;
            } else if (mode == 2){
                userScaleX = scaleX;
                userScaleY = scaleY;
            } else {
                offsetX = x;
                offsetY = y;
                userScaleX = scaleX;
                userScaleY = scaleY;
            }
            left = offsetX - imageWidth/2 * scaleX;
            top = offsetY - imageHeight/2 * scaleY;
            right = offsetX + imageWidth/2 * scaleX;
            bottom = offsetY + imageHeight/2 * scaleY;
            placed = true;
        }
        return placed;
    }


    /*** LIFECYCLE ****************************************************************/

    public void onSizeChanged(int width, int height) {

    }
    
    public void onReset(){

    }

    /**
     * Update view dimensions and recompute scale and placement.
     *
     * @param width new width px
     * @param height new height px
     */
    public void setViewSize(int width, int height) {
        // Non-positive sizes are ignored, which keeps the previous view size and placement.
        if (width > 0 && height > 0) {
            this.viewWidth = width;
            this.viewHeight = height;
            // The scale must be recomputed first because the placement check uses the resized
            // cached size.
            recomputeScale();
            reapplyTransform();
        }
    }

    /**
     * Reapply the current placement; the first call resets it to the center with unit scale and no rotation.
     */
    protected void reapplyTransform() {
        float x, y;
        float scaleX, scaleY;
        // Only the first call after construction resets. Later calls re-check the current offset
        // and scale against the new view size.
        if (needsInit){
            needsInit = false;
            this.rotation = 0;
            x = 0;
            y = 0;
            scaleX = 1;
            scaleY = 1;
        }else {
            x = offsetX;
            y = offsetY;
            scaleX = userScaleX;
            scaleY = userScaleY;
        }
        // MODE_CENTER is 0, so as a placeWithSnap mode it applies both position and scale. A
        // rejected placement leaves the previous values in place.
        placeWithSnap(x, y, scaleX, scaleY, this.rotation, MODE_CENTER);
    }

    /**
     * Draw the item.
     */
    public abstract void draw();

    /*** HIT TESTING ******************************/

    /**
     * Test if a point lies inside the item's stored bounds.
     *
     * @param touchX x coordinate
     * @param touchY y coordinate
     * @return true if inside
     */
    public boolean containsPoint(float touchX, float touchY) {
        // Points on the edges count as inside. The bounds change only when placeWithSnap accepts a
        // placement, not through the offset setters.
        return touchX >= left && touchX <= right && touchY >= top && touchY <= bottom;
    }

    /*** ACCESSORS / FLAGS ********************************************************/

    public float getRotation() {
        return rotation;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getFitScaleY() {
        return fitScaleY;
    }

    public float getFitScaleX() {
        return fitScaleX;
    }

    public float getRatioY() {
        return ratioY;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public String getName() {
        return name;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getOffsetRatioX() {
        return offsetRatioX;
    }

    public float getOffsetRatioY() {
        return offsetRatioY;
    }

    public float getUserScaleX() {
        return userScaleX;
    }

    public float getUserScaleY() {
        return userScaleY;
    }

    public float getRatioX() {
        return ratioX;
    }


    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public boolean isTranslationEnabled() {
        return translationEnabled;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setTranslationEnabled(boolean translationEnabled) {
        this.translationEnabled = translationEnabled;
    }

    public void setFitScaleY(float fitScaleY) {
        this.fitScaleY = fitScaleY;
    }

    public void setFitScaleX(float fitScaleX) {
        this.fitScaleX = fitScaleX;
    }

    public void setRatioY(float ratioY) {
        this.ratioY = ratioY;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setOffsetRatioX(float offsetRatioX) {
        this.offsetRatioX = offsetRatioX;
    }

    public void setOffsetRatioY(float offsetRatioY) {
        this.offsetRatioY = offsetRatioY;
    }

    public void setUserScaleX(float userScaleX) {
        this.userScaleX = userScaleX;
    }

    public void setUserScaleY(float userScaleY) {
        this.userScaleY = userScaleY;
    }

    public void setRatioX(float ratioX) {
        this.ratioX = ratioX;
    }
}

/*
 * Tracks one gesture at a time: the first finger down picks an object from the target, and every
 * later event maps the fingers onto it. At each start or change of finger count it records the
 * object's placement and the fingers' position, span and angle. Each move then adds the finger
 * shift to that position, multiplies the scales by the span ratio and, while pinching, adds the
 * angle change. Up or cancel ends the gesture and reports the object to onDragEnd.
 */
package dallavan.com.lib_blender.custom.editor.touch;

import android.view.MotionEvent;

/**
 * Turns touch events into drag and pinch transforms of the object its target picks under the first
 * finger. One finger moves the object, two fingers scale and rotate it about their mid point.
 */
public class TouchHandler {
    /**
     * The mode in TouchState: none between gestures, drag with one finger, pinch with two or more.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_PINCH = 2;

    /**
     * The view whose objects are moved. getDraggableObjectAtPoint picks the object when the first
     * finger goes down; fillTransformValues reports where it is now, setPositionAndScale and
     * onTransform receive each new placement, and onDragEnd the object when the last finger lifts.
     */
    public interface TouchTarget {
        Object getDraggableObjectAtPoint(TouchState touchState);

        void fillTransformValues(Object object, Placement placement);

        void onDragEnd(Object object, TouchState touchState);

        boolean setPositionAndScale(Object object, Placement placement, TouchState touchState);

        void onTransform(Object object, Placement placement, TouchState touchState);
    }

    /**
     * Position, scale and rotation (radians) of an object. A value whose update flag is off reads
     * as 0 for the angle and 1 for the scales, so it changes nothing.
     */
    public static class Placement {
        private float x, y, scale, scaleX, scaleY, angle;
        /**
         * The flags pass unchanged from the start placement into every new one, so a value the
         * target did not fill stays neutral for the whole gesture.
         */
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return updateScale ? scale : 1;
        }

        public float getScaleX() {
            return updateScaleXY ? scaleX : 1;
        }

        public float getScaleY() {
            return updateScaleXY ? scaleY : 1;
        }

        public float getRotation() {
            return updateAngle ? angle : 0;
        }
    }

    /** The fingers in view pixels: x, y is the first finger, or the mid point while pinching. */
    public static class TouchState {
        /**
         * spanX and spanY run from the first finger to the second and are 0 with one finger.
         */
        private float x, y, spanX, spanY;
        private int mode;

        public void copyFrom(TouchState other) {
            x = other.x;
            y = other.y;
            spanX = other.spanX;
            spanY = other.spanY;
            mode = other.mode;
        }

        public int getMode() {
            return mode;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        float getSpan() {
            // Distance between the two fingers: spans of 30 and 40 give 50.
            return (float) Math.hypot(spanX, spanY);
        }

        /** With y up, as OverlayItem rotates, so a clockwise turn on screen is negative. */
        float getAngle() {
            // A second finger 10 px right of and 10 px above the first gives spanY -10 and
            // atan2(10, 10), which is pi/4.
            return (float) Math.atan2(-spanY, spanX);
        }
    }

    private final TouchTarget target;
    private final TouchState state = new TouchState();
    private final Placement start = new Placement();
    private final Placement placement = new Placement();
    private Object dragged;
    /**
     * The fingers' mid point, span and angle when the current mode began; moves are measured from
     * these.
     */
    private float startX, startY, startSpan, startAngle;

    public TouchHandler(TouchTarget target) {
        this.target = target;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointers = event.getPointerCount();
        // A lifted finger still counts in this event, so it is left out from here on.
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // Lifting one of two fingers leaves a count of 1, so the gesture falls back to a drag.
            pointers--;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragged != null) {
                // The state from the last move is passed, since this event is not read.
                target.onDragEnd(dragged, state);
            }
            dragged = null;
            state.mode = MODE_NONE;
            return true;
        }
        // The lifting finger's index is skipped; on every other action no finger is.
        readState(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the first finger picks; fingers added later keep the same object.
            dragged = target.getDraggableObjectAtPoint(state);
        }
        if (dragged == null) {
            // With nothing under the first finger, the whole gesture is consumed but ignored until
            // the next down.
            return true;
        }
        int mode = pointers >= 2 ? MODE_PINCH : MODE_DRAG;
        if (action != MotionEvent.ACTION_MOVE || mode != state.mode) {
            // Each change in the number of fingers starts again from the object's current place.
            state.mode = mode;
            // Without this rebase the reference point would jump from a finger to the mid point,
            // and the object would jump with it.
            target.fillTransformValues(dragged, start);
            startX = state.x;
            startY = state.y;
            startSpan = state.getSpan();
            startAngle = state.getAngle();
            return true;
        }
        // Fingers 100 px apart at the start and 150 now give 1.5; a zero start span, with both
        // fingers on one point, keeps 1.
        float factor = mode == MODE_PINCH && startSpan > 0 ? state.getSpan() / startSpan : 1;
        // Start x 10 with the finger moved from 200 to 260 gives x 70; the raw start fields are
        // used so the update flags carry over.
        placement.set(start.getX() + state.x - startX, start.getY() + state.y - startY,
                start.updateScale, start.scale * factor, start.updateScaleXY,
                start.scaleX * factor, start.scaleY * factor,
                start.updateAngle, start.angle + (mode == MODE_PINCH ? state.getAngle() - startAngle : 0));
        target.setPositionAndScale(dragged, placement, state);
        target.onTransform(dragged, placement, state);
        return true;
    }

    /** Reads the first two fingers that stay down, skipping the one at skipIndex. */
    private void readState(MotionEvent event, int skipIndex) {
        // With skipIndex -1 this reads pointers 0 and 1, with 0 it reads 1 and 2, and with 1 it
        // reads 0 and 2.
        int first = skipIndex == 0 ? 1 : 0;
        int second = skipIndex == 0 || skipIndex == 1 ? 2 : 1;
        float x = event.getX(first), y = event.getY(first);
        // When the skipped finger leaves just one other, second is past the count and the single
        // finger is used alone.
        if (second < event.getPointerCount()) {
            float x2 = event.getX(second), y2 = event.getY(second);
            state.x = (x + x2) / 2;
            state.y = (y + y2) / 2;
            state.spanX = x2 - x;
            state.spanY = y2 - y;
        } else {
            state.x = x;
            state.y = y;
            state.spanX = 0;
            state.spanY = 0;
        }
    }
}

/*
 * Tracks a two-finger rotation from raw touch events: the first finger down and the second finger
 * down fix the pointer ids and the starting line angle, each move recomputes the angle against
 * that start and notifies the listener. Lifting fingers clears the ids, which stops updates until
 * a new second finger restarts the count from zero.
 */
package dallavan.com.photosquare.custtom.square;

import android.view.MotionEvent;

/**
 * Follows a two-finger rotation. getAngle is the turn, in degrees, of the line between the two
 * fingers since the second finger went down: counter-clockwise on screen is positive.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private final OnRotationListener listener;
    /**
     * Both must be valid before a move updates the angle.
     */
    private int firstPointerId = INVALID_POINTER_ID, secondPointerId = INVALID_POINTER_ID;
    /**
     * The line's atan2 angle, in degrees, when the second finger went down.
     */
    private float startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerId = event.getPointerId(event.getActionIndex());
                // Without a first finger there is no line, so the start is not reset.
                if (firstPointerId != INVALID_POINTER_ID) {
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    // Screen y points down, so a clockwise turn raises the line's atan2 angle.
                    angle = startAngle - lineAngle(event);
                    // Wraps into -180 to 180: start 170 and now -170 give 340, which becomes -20.
                    if (angle > 180) {
                        angle -= 360;
                    } else if (angle < -180) {
                        angle += 360;
                    }
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any extra finger lifting, even the first, stops updates until another finger
                // goes down.
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Always consumes the event, whatever the action.
        return true;
    }

    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        if (first < 0 || second < 0) {
            // Returning startAngle minus angle makes the caller's subtraction give the old angle
            // back, so a lost pointer leaves the angle unchanged.
            return startAngle - angle;
        }
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }

    public interface OnRotationListener {
        void onRotation(RotationGestureDetector detector);
    }
}

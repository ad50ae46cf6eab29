/*
 * Keeps the items bottom to top, draws them plus a frame and delete handle around the focused one,
 * and turns touches into changes of that item's matrix. A down picks the topmost item under the
 * finger or deletes through the handle. Later moves drag it with one finger or, once a second
 * finger lands, scale and turn it about its centre, reporting each step to the item's listener.
 * Typing is separate from focus: showKeyboard picks editItem, and the input connection and
 * onKeyDown both write into its Editable, which TextItem renders again on the next draw.
 */
package dallavan.com.photosquare.custtom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Holds the stickers and texts over the square. One finger on an item focuses and moves it, two
 * fingers scale and turn it, the round handle at its top-right corner deletes it. Touches that hit
 * no item fall through to the view underneath. While a text is edited the soft keyboard types into
 * it.
 */
public class CollageView extends View {
    private static final long DOUBLE_TAP_TIMEOUT = 300;
    private final ItemList items = new ItemList();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * currentItem is what gestures act on and what the frame is drawn around; editItem is the text
     * the keyboard writes into, and it can stay set after focus is cleared.
     */
    private CollageItem currentItem;
    private TextItem editItem;
    private CollageItem lastTapped;
    private long lastTapTime;
    private float lastX, lastY, lastSpan, lastAngle;
    /**
     * Set when a second finger lands on a focused item; while set, moves scale and turn instead of
     * dragging. It is cleared only by ACTION_UP, ACTION_CANCEL or a new down, so a finger left
     * after a pinch does not drag.
     */
    private boolean pinching;
    private final Runnable clearFocusTask = new Runnable() {
        @Override
        public void run() {
            clearFocusItem();
        }
    };

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
    }

    public ItemList getListItem() {
        return items;
    }

    /**
     * The focused item, else the text being typed, else null.
     */
    public CollageItem getCurrentItem() {
        return currentItem != null ? currentItem : editItem;
    }

    /**
     * Adds the item on top, centred across the view's width and the given height.
     */
    public void addItem(CollageItem item, int height) {
        // setTranslate drops any earlier scale or turn. Example: a 200×100 bitmap in a 1080 px
        // wide view with height 1080 lands at (440, 490).
        item.getMatrix().setTranslate((getWidth() - item.getBitmap().getWidth()) / 2f,
                (height - item.getBitmap().getHeight()) / 2f);
        items.add(item);
        invalidate();
    }

    public void clearFocusItem() {
        // The listener is told after currentItem is null, so getCurrentItem inside
        // onItemUnselected no longer returns this item unless it is also editItem.
        CollageItem previous = currentItem;
        currentItem = null;
        if (previous != null && previous.getOnItemListener() != null) {
            previous.getOnItemListener().onItemUnselected(previous);
        }
        invalidate();
    }

    /**
     * Types into the focused text, or else the last text added; its whole text is selected, so the
     * first key replaces it.
     */
    public void showKeyboard() {
        editItem = currentItem instanceof TextItem ? (TextItem) currentItem : null;
        // Searches from the top of the list, so when no text is focused the most recently added
        // text wins.
        for (int i = items.size() - 1; editItem == null && i >= 0; i--) {
            if (items.get(i) instanceof TextItem) {
                editItem = (TextItem) items.get(i);
            }
        }
        if (editItem == null) {
            return;
        }
        // The selection is stored as spans in the item's Editable, which is where both onKeyDown
        // and BaseInputConnection read the cursor from.
        Selection.setSelection(editItem.getText(), 0, editItem.getText().length());
        setFocusableInTouchMode(true);
        requestFocus();
        // restartInput makes the IME call onCreateInputConnection again, so it binds to the newly
        // chosen editItem.
        inputMethodManager().restartInput(this);
        inputMethodManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void hideTextEditor() {
        editItem = null;
        hideKeyboard();
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return editItem != null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // Full-editor connection whose Editable is the item's own text, so IME edits change the
        // item directly; the overrides only add invalidate so the new rendering shows.
        return new BaseInputConnection(this, true) {
            @Override
            public Editable getEditable() {
                return editItem != null ? editItem.getText() : super.getEditable();
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                boolean done = super.commitText(text, newCursorPosition);
                invalidate();
                return done;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                boolean done = super.deleteSurroundingText(beforeLength, afterLength);
                invalidate();
                return done;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editItem == null) {
            return super.onKeyDown(keyCode, event);
        }
        Editable text = editItem.getText();
        // Selection ends can come in either order; a negative start means there is no selection
        // span, and the cursor is then put at the end.
        int start = Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
        int end = Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
        if (start < 0) {
            start = end = text.length();
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Backspace removes the selection, or else the one character before the cursor: with
            // "abc" and the cursor at 3 it deletes 2..3; at 0 with no selection nothing is
            // removed.
            text.delete(start == end && start > 0 ? start - 1 : start, end);
        } else if (event.getUnicodeChar() != 0) {
            // Printable keys replace the selection with their character; keys without one go to
            // the default handling.
            text.replace(start, end, String.valueOf((char) event.getUnicodeChar()));
        } else {
            return super.onKeyDown(keyCode, event);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (CollageItem item : items) {
            // The paint is shared, so alpha is set back to 255 for texts; otherwise a sticker's
            // opacity would carry over to the items drawn after it.
            itemPaint.setAlpha(item instanceof StickerItem ? ((StickerItem) item).getAlpha() : 255);
            item.draw(canvas, itemPaint);
        }
        if (currentItem != null) {
            float[] corners = currentItem.getCorners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(corners[2], corners[3], handleRadius, handlePaint);
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setColor(Color.WHITE);
            float arm = handleRadius / 2;
            canvas.drawLine(corners[2] - arm, corners[3] - arm, corners[2] + arm, corners[3] + arm, handlePaint);
            canvas.drawLine(corners[2] - arm, corners[3] + arm, corners[2] + arm, corners[3] - arm, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only with exactly two pointers and an item already focused by the
                // first down; span and angle always use pointer indexes 0 and 1.
                if (currentItem != null && event.getPointerCount() == 2) {
                    pinching = true;
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) {
                    break;
                }
                if (pinching && event.getPointerCount() >= 2) {
                    float[] center = currentItem.getCenter();
                    float span = span(event), angle = angle(event);
                    // Scales by the ratio of new to old finger distance, e.g. 150 px to 180 px
                    // scales by 1.2; a zero previous span is skipped so nothing is divided by
                    // zero.
                    if (lastSpan > 0) {
                        currentItem.getMatrix().postScale(span / lastSpan, span / lastSpan, center[0], center[1]);
                    }
                    // Turns by the change in degrees; crossing atan2's ±180 boundary gives a jump
                    // of nearly 360, which is the same small turn.
                    currentItem.getMatrix().postRotate(angle - lastAngle, center[0], center[1]);
                    lastSpan = span;
                    lastAngle = angle;
                } else if (!pinching) {
                    // Drags by the change since the last event, not since the down, so the matrix
                    // builds up small steps.
                    currentItem.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (currentItem.getOnItemListener() != null) {
                    currentItem.getOnItemListener().onItemMoved(currentItem);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                if (currentItem != null && currentItem.getOnItemListener() != null) {
                    currentItem.getOnItemListener().onItemReleased(currentItem);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        pinching = false;
        lastX = x;
        lastY = y;
        if (currentItem != null) {
            float[] corners = currentItem.getCorners();
            // The handle's touch area is half again as large as its drawn radius and is checked
            // before hit testing, so it wins even over an item stacked above.
            if (Math.hypot(x - corners[2], y - corners[3]) <= handleRadius * 1.5f) {
                CollageItem deleted = currentItem;
                items.remove(deleted);
                currentItem = null;
                // Deleting the text being typed also drops editItem and hides the keyboard, so the
                // input connection stops writing into a removed item.
                if (editItem == deleted) {
                    hideTextEditor();
                }
                if (deleted.getOnItemListener() != null) {
                    deleted.getOnItemListener().onItemDeleted(deleted);
                }
                invalidate();
                return true;
            }
        }
        CollageItem hit = null;
        for (int i = items.size() - 1; i >= 0 && hit == null; i--) {
            if (items.get(i).contains(x, y)) {
                hit = items.get(i);
            }
        }
        if (hit == null) {
            // The view underneath takes this touch; the focus is cleared once it has seen it.
            if (currentItem != null) {
                post(clearFocusTask);
            }
            return false;
        }
        // A double tap counts per item: tapping A and then B within the timeout gives two single
        // taps.
        boolean doubleTap = hit == lastTapped && event.getEventTime() - lastTapTime < DOUBLE_TAP_TIMEOUT;
        lastTapped = hit;
        lastTapTime = event.getEventTime();
        CollageItem previous = currentItem;
        currentItem = hit;
        CollageItem.OnItemListener listener = hit.getOnItemListener();
        // The order is clicked on the new item, unselected on the old one, then focused on the new
        // one; tapping the focused item again repeats clicked and focused with no unselected.
        if (listener != null) {
            listener.onItemClicked(hit, doubleTap);
        }
        if (previous != null && previous != hit && previous.getOnItemListener() != null) {
            previous.getOnItemListener().onItemUnselected(previous);
        }
        if (listener != null) {
            listener.onItemFocused(hit);
        }
        invalidate();
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

/*
 * Keeps the overlay's geometry as a centre, a scale and a rotation, and rebuilds a matrix from
 * them whenever it draws, hit-tests or measures its bounds, so changing any of the three needs
 * only an invalidate. Touches run as a small state machine: ACTION_DOWN picks a mode from what was
 * hit, ACTION_MOVE applies the step since the last event, and ACTION_UP closes the overlay or
 * resets the mode. Text, colour, font, align and circle are only stored here; nothing in this
 * class draws them.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An overlay over the photo: it fills its parent and draws its bitmap inside at its own position,
 * scale and rotation, so its hit tests are in the parent's coordinates. The focusable flag marks
 * the selected overlay, which draws its border and four handles: close (top left), edit (top
 * right), rotate (bottom left) and resize (bottom right).
 */
public class TextStickerView extends View {

    /**
     * Modes chosen on ACTION_DOWN. The edit handle sets none of them: it consumes the touch
     * without starting a drag.
     */
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_RESIZE = 2, TOUCH_ROTATE = 3, TOUCH_CLOSE = 4;
    /**
     * Colours indexed in corners() order: close, edit, rotate, resize.
     */
    private static final int[] HANDLE_COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.rgb(255, 152, 0)};

    private final boolean colorable;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels of each drawn handle and of its hit circle.
     */
    private final float handleRadius;

    private Bitmap bitmap;
    private float centerX, centerY;
    private float scale = 1.0F;
    private float rotation;
    /**
     * Stays false until a nonzero width has been used to centre the overlay, so onSizeChanged can
     * centre an overlay that was set before layout, and does so only once.
     */
    private boolean placed;

    private int touchMode = TOUCH_NONE;
    private float lastX, lastY;

    // what an added text carries, so that it can be edited again
    private String text = "";
    private String color;
    private String font;
    private int align = 1;
    private int circle = 0;
    private boolean editing;

    public TextStickerView(Context context, boolean colorable) {
        super(context);
        this.colorable = colorable;
        handleRadius = DisplayUtils.dpToPx(context, 12.0F);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.5F));
        borderPaint.setColor(Color.WHITE);
        setFocusable(false);
    }

    public boolean isColorable() {
        return colorable;
    }

    /**
     * Tints the overlay's opaque pixels with the colour.
     */
    public void applyColor(int color) {
        // SRC_IN keeps each pixel's alpha and replaces its colour, so transparent areas stay clear
        // and anti-aliased edges stay soft.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    /**
     * A new overlay is centred at its own size; an edited one keeps its position, scale and
     * rotation.
     */
    public void setBitmap(Bitmap bitmap, boolean isNew) {
        this.bitmap = bitmap;
        if (isNew) {
            scale = 1.0F;
            rotation = 0.0F;
            centerX = getWidth() / 2.0F;
            centerY = getHeight() / 2.0F;
            // Before layout the width is 0, so placed stays false and onSizeChanged recentres the
            // overlay once the real size arrives.
            placed = getWidth() > 0;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first placement centres the overlay, so a later resize keeps the position the
        // user dragged it to.
        if (!placed) {
            centerX = w / 2.0F;
            centerY = h / 2.0F;
            placed = true;
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    /**
     * Maps bitmap pixels to parent coordinates: it centres the bitmap on the origin, scales it,
     * rotates it about that centre, then moves it to (centerX, centerY). For a 200×100 bitmap at
     * scale 2 with no rotation and centre (300, 400), the top left corner (0, 0) goes to (-100,
     * -50), then (-200, -100), then (100, 300).
     */
    private Matrix contentMatrix() {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2.0F, -bitmap.getHeight() / 2.0F);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    // top left, top right, bottom left, bottom right, as x, y pairs
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        contentMatrix().mapPoints(points);
        return points;
    }

    /**
     * The overlay's bounds in its parent.
     */
    public Rect getContentRect() {
        Rect bounds = new Rect();
        if (bitmap == null) return bounds;
        RectF mapped = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect gives the axis-aligned box around the rotated corners, so for a rotated overlay
        // it is larger than the content, and taps in its empty corners still count as on the
        // overlay.
        contentMatrix().mapRect(mapped);
        mapped.round(bounds);
        return bounds;
    }

    private boolean hitsCorner(int corner, float x, float y) {
        if (bitmap == null) return false;
        float[] points = corners();
        // A touch counts when it lies within handleRadius of the mapped corner, however the
        // overlay is rotated.
        return Math.hypot(x - points[2 * corner], y - points[2 * corner + 1]) <= handleRadius;
    }

    public boolean hitsCloseButton(int x, int y) {
        return hitsCorner(0, x, y);
    }

    public boolean hitsEditArea(int x, int y) {
        return hitsCorner(1, x, y);
    }

    public boolean hitsRotateHandle(int x, int y) {
        return hitsCorner(2, x, y);
    }

    public boolean hitsResizeHandle(int x, int y) {
        return hitsCorner(3, x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, contentMatrix(), bitmapPaint);
        if (isFocusable()) {
            float[] p = corners();
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
            for (int corner = 0; corner < 4; corner++) {
                handlePaint.setColor(HANDLE_COLORS[corner]);
                canvas.drawCircle(p[2 * corner], p[2 * corner + 1], handleRadius, handlePaint);
            }
        }
    }

    /**
     * A focused overlay's handles close, resize and rotate it; a drag on it moves it. A touch that
     * hits none of it is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) return false;
                touchMode = TOUCH_NONE;
                if (isFocusable()) {
                    // Handles are tested in the order close, resize, rotate, edit, so where
                    // handles overlap on a tiny overlay the earlier one wins.
                    if (hitsCorner(0, x, y)) touchMode = TOUCH_CLOSE;
                    else if (hitsCorner(3, x, y)) touchMode = TOUCH_RESIZE;
                    else if (hitsCorner(2, x, y)) touchMode = TOUCH_ROTATE;
                    else if (hitsCorner(1, x, y)) return true;
                }
                if (touchMode == TOUCH_NONE) {
                    // A touch outside the bounds is refused so the views beneath can take it.
                    // Refusing ACTION_DOWN also keeps the rest of that gesture from arriving here.
                    if (!getContentRect().contains((int) x, (int) y)) return false;
                    touchMode = TOUCH_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (touchMode == TOUCH_RESIZE) {
                    // Multiplies the scale by the ratio of the finger's distance from the centre
                    // now to its distance before: going from 50 px to 75 px multiplies it by 1.5.
                    // A previous distance of zero is skipped so there is no division by zero.
                    float lastDistance = (float) Math.hypot(lastX - centerX, lastY - centerY);
                    if (lastDistance > 0) scale *= (float) Math.hypot(x - centerX, y - centerY) / lastDistance;
                } else if (touchMode == TOUCH_ROTATE) {
                    // Adds the change in the finger's angle around the centre, in degrees. Moving
                    // from straight right of the centre to straight below it adds 90, because y
                    // grows downward.
                    rotation += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
                            - Math.atan2(lastY - centerY, lastX - centerX));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The finger must lift while still on the close handle, so sliding off the handle
                // cancels the close.
                if (touchMode == TOUCH_CLOSE && hitsCorner(0, x, y)) ((ViewGroup) getParent()).removeView(this);
                touchMode = TOUCH_NONE;
                break;
        }
        // Recorded after every handled event, ACTION_DOWN included, so the first move is measured
        // from the touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    public int getCircle() {
        return circle;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }
}

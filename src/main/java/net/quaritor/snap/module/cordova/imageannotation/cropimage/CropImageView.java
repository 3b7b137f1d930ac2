/*
 * Shows a picture fitted to the view with a crop frame over it, lets the user drag the frame's
 * edges, and cuts that part of the picture out. The frame is kept in picture pixels in cropRect.
 * frameOnScreen maps it through the image matrix to view coordinates, both for drawing and for
 * picking an edge on touch-down; touch-move maps the finger back into picture pixels through the
 * inverse matrix. setImageBitmap resets the frame to the whole picture, so rotateImage has to set
 * the rotated frame again after calling it.
 */
package net.quaritor.snap.module.cordova.imageannotation.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture fitted into the view with a crop frame over it. Dragging moves the nearest edge
 * of the frame; the frame is kept in picture pixels, so getCroppedImage cuts exactly that part.
 */
public class CropImageView extends AppCompatImageView {

    /**
     * Smallest frame width and height in picture pixels; a dragged edge always stays at least this
     * far from the opposite edge.
     */
    private static final int MIN_SIZE = 16;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private Rect cropRect = new Rect();
    /**
     * Edge being dragged: 0 left, 1 top, 2 right, 3 bottom, -1 none.
     */
    private int dragEdge = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER keeps the whole picture visible, and the image matrix it produces is what the
        // frame mapping relies on.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        // Semi-transparent black that dims the picture outside the frame.
        shadePaint.setColor(0x88000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // A new picture starts with a frame covering all of it; null gives an empty frame.
        cropRect = bm == null ? new Rect() : new Rect(0, 0, bm.getWidth(), bm.getHeight());
    }

    /** The frame in picture pixels, limited to the picture. */
    public void setCropRect(Rect rect) {
        if (bitmap != null && rect != null) {
            Rect limited = new Rect(rect);
            // Clips the copy to the picture. When the rect lies wholly outside, intersect returns
            // false and the current frame is kept unchanged.
            if (limited.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                cropRect = limited;
                invalidate();
            }
        }
    }

    public Rect getCropRect() {
        // Returns a copy, so callers cannot change the frame without going through setCropRect.
        return new Rect(cropRect);
    }

    /** The part of the picture inside the frame, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            // With no picture this returns null; with an empty frame it returns the whole picture.
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /** Turns the picture (and its frame) by degrees clockwise. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Copied before setImageBitmap below resets cropRect to the full rotated picture.
        RectF frame = new RectF(cropRect);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        // createBitmap places the rotated picture with its bounds starting at 0,0, so the frame
        // gets the same shift. For a 400x300 picture turned 90 degrees, the bounds map to
        // (-300,0,0,400) and the shift is +300 in x; a full frame (0,0,400,300) ends up as
        // (0,0,300,400).
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.mapRect(frame);
        setImageBitmap(rotated);
        Rect rotatedFrame = new Rect();
        frame.round(rotatedFrame);
        setCropRect(rotatedFrame);
    }

    /**
     * The image matrix maps picture pixels into the content area but leaves out padding, so the
     * padding offset is added here.
     */
    private RectF frameOnScreen() {
        RectF frame = new RectF(cropRect);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF frame = frameOnScreen();
        // Four bands around the frame that do not overlap, so no area is dimmed twice: full-width
        // bands above and below, and left and right bands only between the frame's top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        RectF frame = frameOnScreen();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Picks the edge line closest to the finger, ignoring whether the finger is inside
                // the frame. With frame (100,50,500,450) and a touch at (120,300), the distances
                // are 20, 250, 380 and 150, so the left edge is chosen. On a tie the lower index
                // wins, because the comparison is strict.
                float[] distances = {Math.abs(x - frame.left), Math.abs(y - frame.top), Math.abs(x - frame.right), Math.abs(y - frame.bottom)};
                dragEdge = 0;
                for (int i = 1; i < distances.length; i++) {
                    if (distances[i] < distances[dragEdge]) {
                        dragEdge = i;
                    }
                }
                // Returning true on down is what makes the view receive the following move events.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                Matrix inverse = new Matrix();
                // Guards against moves with no preceding down and against a matrix that cannot be
                // inverted.
                if (dragEdge < 0 || !getImageMatrix().invert(inverse)) {
                    return false;
                }
                float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
                inverse.mapPoints(point);
                // The finger is clamped to the picture, so an edge can never leave it.
                int px = Math.max(0, Math.min(bitmap.getWidth(), Math.round(point[0])));
                int py = Math.max(0, Math.min(bitmap.getHeight(), Math.round(point[1])));
                if (dragEdge == 0) {
                    cropRect.left = Math.min(px, cropRect.right - MIN_SIZE);
                } else if (dragEdge == 1) {
                    cropRect.top = Math.min(py, cropRect.bottom - MIN_SIZE);
                } else if (dragEdge == 2) {
                    cropRect.right = Math.max(px, cropRect.left + MIN_SIZE);
                } else {
                    cropRect.bottom = Math.max(py, cropRect.top + MIN_SIZE);
                }
                invalidate();
                return true;
            }
            default:
                // Up, cancel and other actions end the drag, so any further move is ignored until
                // the next down.
                dragEdge = -1;
                return true;
        }
    }
}

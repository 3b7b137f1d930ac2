/*
 * Records finger strokes on a transparent view and redraws them all on each draw. A touch down
 * starts a path and stores it with a copy of the current paint; moves extend that path, and
 * lifting ends it and reports the stroke count to the history listener. Undo and clearAll change
 * the list and report the count too. Colour, size, opacity and eraser setters change only the
 * shared paint, so they affect later strokes and never ones already drawn.
 */
package net.quaritor.snap.module.cordova.imageannotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the picture that records finger strokes while drawing mode is on. Each
 * stroke keeps its own paint, so colour, size, opacity and the eraser apply per stroke; undo
 * removes the latest one.
 */
public class BrushDrawingView extends View {

    /** Called with the number of strokes after each change. */
    public interface BrushHistoryListener {
        void onHistoryChanged(int historySize);
    }

    /**
     * Kept in drawing order. Later strokes are painted over earlier ones, which is what lets an
     * eraser stroke clear the strokes before it.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = newPaint();
    /**
     * The stroke under the finger. It is null between a lift and the next touch down, so a move
     * without a preceding down is ignored.
     */
    private Path currentPath;
    private boolean drawingMode;
    private BrushHistoryListener historyListener;

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Giving the view its own hardware layer means CLEAR strokes erase pixels of this layer
        // only, so the eraser removes strokes drawn here and not the picture beneath.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Hidden until drawing mode is first switched on. Turning the mode off later does not hide
        // it, so strokes already drawn stay visible.
        setVisibility(GONE);
    }

    private static Paint newPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(10);
        p.setColor(Color.BLACK);
        return p;
    }

    public void setHistoryListener(BrushHistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    public void setBrushDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
        if (drawingMode) {
            setVisibility(VISIBLE);
            // Turning drawing on also ends eraser mode, so the next stroke draws with colour
            // again.
            paint.setXfermode(null);
        }
    }

    public boolean isDrawingMode() {
        return drawingMode;
    }

    public void setBrushColor(int color) {
        paint.setXfermode(null);
        paint.setColor(color);
    }

    /** 0 to 255; the highlighter draws half transparent. */
    public void setOpacity(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setBrushSize(float size) {
        paint.setStrokeWidth(size);
    }

    /** The next strokes clear what is under them. */
    public void brushEraser() {
        drawingMode = true;
        // This affects only later strokes. setBrushColor or setBrushDrawingMode(true) clears the
        // transfer mode and ends erasing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public int getPaintHistorySize() {
        return strokes.size();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
            notifyHistory();
        }
    }

    public void clearAll() {
        strokes.clear();
        invalidate();
        notifyHistory();
    }

    private void notifyHistory() {
        if (historyListener != null) {
            historyListener.onHistoryChanged(strokes.size());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the views below while drawing is off.
        if (!drawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The stroke is stored at touch down, so it shows while being drawn. The copied
                // paint keeps its colour and size when the shared paint changes later.
                strokes.add(new Stroke(currentPath, new Paint(paint)));
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                // The listener hears of a new stroke only when the finger lifts or the gesture is
                // cancelled, not at touch down.
                notifyHistory();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}

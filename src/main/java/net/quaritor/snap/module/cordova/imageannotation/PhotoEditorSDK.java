/*
 * Connects the photo editor's views. It forwards brush settings to a BrushDrawingView and places
 * texts and images centred in a container. Placed views can be dragged, removed over a delete
 * area, or undone in the order they were added, and each change is reported to an
 * OnPhotoEditorSDKListener. Saving draws the whole parent view into a bitmap, cuts out the area
 * where the picture is shown and writes it as JPEG over the input path. Instances come only from
 * PhotoEditorSDKBuilder, and drags are not clamped until setBounds is called.
 */
package net.quaritor.snap.module.cordova.imageannotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quaritor.snap.R;
import net.quaritor.snap.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor's engine: brush strokes (BrushDrawingView), texts and images placed over the
 * picture, undo, and the edited picture composed and written back over the input file.
 */
public class PhotoEditorSDK {

    /** View tag key under which a text view keeps the index of its colour. */
    public static final int COLOR_TAG_KEY = R.id.photo_editor_color_tag;
    /** PhotoEditorActivity.BRUSH_TYPE_HIGHLIGHTER, the pencil type that draws half transparent. */
    private static final int BRUSH_TYPE_HIGHLIGHTER = 203;
    /**
     * 128 of 255, about half opacity.
     */
    private static final int HIGHLIGHTER_ALPHA = 128;
    private static final int JPEG_QUALITY = 90;

    private final Context context;
    private final ViewGroup parentView;
    private final ViewGroup textContainerView;
    private final ImageView childView;
    private final View deleteView;
    private final View topView;
    private final View bottomView;
    private final BrushDrawingView brushDrawingView;
    private final String selectedImagePath;
    /**
     * Placed texts and images in the order they were added. viewUndo takes from the end, and the
     * counts passed to the listener are this list's size.
     */
    private final List<View> addedViews = new ArrayList<>();
    private OnPhotoEditorSDKListener listener;
    /**
     * Both are zero until setBounds is called, and while either is zero drags are not clamped.
     */
    private int boundsWidth;
    private int boundsHeight;

    private PhotoEditorSDK(PhotoEditorSDKBuilder builder) {
        context = builder.context;
        parentView = builder.parentView;
        textContainerView = builder.textContainerView;
        childView = builder.childView;
        deleteView = builder.deleteView;
        topView = builder.topView;
        bottomView = builder.bottomView;
        brushDrawingView = builder.brushDrawingView;
        selectedImagePath = builder.selectedImagePath;
    }

    public void setOnPhotoEditorSDKListener(OnPhotoEditorSDKListener listener) {
        this.listener = listener;
        if (brushDrawingView != null) {
            // Replaces the brush view's history listener with one that reads this.listener at call
            // time. Setting null later silences the stroke counts without touching the brush view.
            brushDrawingView.setHistoryListener(size -> {
                if (this.listener != null) {
                    this.listener.onBrushDrawingChangeListener(size);
                }
            });
        }
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushDrawingMode(brushDrawingMode);
        }
    }

    /** The highlighter draws half transparent, the other pencils opaque. */
    public void setBrushColor(int color, int pencilType) {
        // These brush methods use brushDrawingView without a null check, so the builder must have
        // set one before they are called.
        brushDrawingView.setBrushColor(color);
        // The opacity is set after the colour because Paint.setColor also sets the alpha from the
        // colour. Setting it the other way round would lose the highlighter's 128.
        brushDrawingView.setOpacity(pencilType == BRUSH_TYPE_HIGHLIGHTER ? HIGHLIGHTER_ALPHA : 255);
    }

    public void setBrushSize(float size, int pencilType) {
        brushDrawingView.setBrushSize(size);
        // A size change also reapplies the pencil type's opacity: 128 for type 203, 255 for any
        // other type.
        brushDrawingView.setOpacity(pencilType == BRUSH_TYPE_HIGHLIGHTER ? HIGHLIGHTER_ALPHA : 255);
    }

    public void brushEraser() {
        brushDrawingView.brushEraser();
    }

    /** Removes the latest brush stroke. */
    public void drawUndo() {
        brushDrawingView.undo();
    }

    /** Removes the latest text or image placed on the picture. */
    public void viewUndo() {
        if (!addedViews.isEmpty()) {
            removeAddedView(addedViews.get(addedViews.size() - 1));
        }
    }

    public void clearBrushAllViews() {
        brushDrawingView.clearAll();
    }

    public void clearAllViews() {
        // Iterates over a copy of the list. Unlike viewUndo and drag removal, this path calls no
        // listener.
        for (View view : new ArrayList<>(addedViews)) {
            textContainerView.removeView(view);
        }
        addedViews.clear();
    }

    /** Size of the picture as shown, which placed views keep within. */
    public void setBounds(int width, int height) {
        boundsWidth = width;
        boundsHeight = height;
    }

    public void setImageHeightWidth(int height, int width) {
        // The argument order differs from setBounds: height comes first here and is passed second.
        setBounds(width, height);
    }

    /** Where the picture's pixels are drawn inside the image view. */
    public RectF getImageBounds(ImageView imageView) {
        RectF bounds = new RectF();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // The image matrix maps the drawable's own bounds into view coordinates. For a
            // 2000x1500 drawable scaled by 0.54 and moved down 135, the result is
            // (0,135)-(1080,945). Without a drawable the rect stays empty.
            imageView.getImageMatrix().mapRect(bounds, new RectF(drawable.getBounds()));
        }
        return bounds;
    }

    public void addImage(Bitmap desiredImage) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(desiredImage);
        addViewToParent(imageView, ViewType.IMAGE);
    }

    /**
     * Shows the text in rootView (a text placed before and now edited) or in a new text view;
     * tapping the text opens it for editing again.
     */
    public void addText(TextView rootView, String text, int colorCode, int tagIndex) {
        TextView textView = rootView;
        // A null rootView means a new text. Otherwise the existing view is updated in place and
        // not added again, so addedViews and the listener's count stay unchanged.
        boolean isNew = textView == null;
        if (isNew) {
            textView = new TextView(context);
            textView.setTextSize(24);
            final TextView editable = textView;
            // The click listener holds the view itself, so the edit callback gets back the same
            // TextView that a later addText call then updates.
            textView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEditTextChangeListener(editable);
                }
            });
        }
        textView.setText(text);
        textView.setTextColor(colorCode);
        textView.setTag(COLOR_TAG_KEY, tagIndex);
        textView.setVisibility(View.VISIBLE);
        if (isNew) {
            addViewToParent(textView, ViewType.TEXT);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addViewToParent(final View view, final ViewType viewType) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every new view starts centred in the container. DragListener moves it only through
        // translation, so the translation is measured from that centre.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textContainerView.addView(view, params);
        addedViews.add(view);
        view.setOnTouchListener(new DragListener(viewType));
        if (listener != null) {
            listener.onAddViewListener(viewType, addedViews.size());
        }
    }

    private void removeAddedView(View view) {
        textContainerView.removeView(view);
        // The view is removed from both the layout and the list, so the next viewUndo acts on the
        // view added before it.
        addedViews.remove(view);
        if (listener != null) {
            listener.onRemoveViewListener(addedViews.size());
        }
    }

    /**
     * The picture as edited (picture, strokes, texts and images), cut to the shown picture's area
     * of the given size.
     */
    public Bitmap getBitmapImage(int imageHeight, int imageWidth, int imageLeft, int imageTop) {
        int width = parentView.getWidth();
        int height = parentView.getHeight();
        // Before layout the parent has no size and no bitmap can be made. Null is returned, and
        // saveImage turns that into "".
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing the parent captures the picture, the strokes and the placed views together, as
        // they appear on screen.
        parentView.draw(new Canvas(full));
        RectF shown = getImageBounds(childView);
        // getImageBounds works in the image view's coordinates. Adding the view's left and top
        // moves the rect into the parent's coordinates, which are those of the full bitmap.
        shown.offset(childView.getLeft(), childView.getTop());
        Rect area = new Rect();
        shown.round(area);
        // Positive sizes override the shown size from the same top left corner. For example, shown
        // (0,300)-(1080,1110) with width 1000 and height 700 becomes (0,300)-(1000,1000).
        if (imageWidth > 0 && imageHeight > 0) {
            area.right = area.left + imageWidth;
            area.bottom = area.top + imageHeight;
        }
        // intersect clamps the area to the bitmap. An empty area, or one lying wholly outside,
        // falls back to the uncut capture.
        if (area.isEmpty() || !area.intersect(0, 0, width, height)) {
            return full;
        }
        return Bitmap.createBitmap(full, area.left, area.top, area.width(), area.height());
    }

    /** Writes the edited picture over the input file and returns its path ("" when it fails). */
    public String saveImage(int imageHeight, int imageWidth, int imageLeft, int imageTop) {
        Bitmap edited = getBitmapImage(imageHeight, imageWidth, imageLeft, imageTop);
        if (edited == null) {
            return "";
        }
        try (OutputStream out = new FileOutputStream(selectedImagePath)) {
            // The JPEG replaces the file's content at quality 90, and the same path is returned,
            // so callers read the edited picture from where the original was.
            edited.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return selectedImagePath;
        } catch (IOException e) {
            // A failing open or write returns "", the same result as an unlaid parent.
            Logger.logException("[PhotoEditorSDK][saveImage] writing the edited image failed", e);
            return "";
        }
    }

    /**
     * Moves a placed view with the finger; the header and footer make way for the delete area,
     * and a view let go over the delete area is removed.
     */
    private final class DragListener implements View.OnTouchListener {
        private final ViewType viewType;
        private float lastX;
        private float lastY;
        private boolean moved;

        DragListener(ViewType viewType) {
            this.viewType = viewType;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view moves under the finger.
                    // Coordinates relative to the view would shift with every move.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    moved = false;
                    if (listener != null) {
                        listener.onStartViewChangeListener(viewType);
                    }
                    // Returning true on down is what makes this view receive the rest of the
                    // gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    // A sum of more than 2 px across both axes marks a drag. For example, dx 1 and
                    // dy 1.5 give 2.5 and count as a drag, while smaller jitter still moves the
                    // view but leaves a tap possible.
                    if (Math.abs(dx) + Math.abs(dy) > 2) {
                        moved = true;
                        showDeleteArea(true);
                    }
                    float x = view.getTranslationX() + dx;
                    float y = view.getTranslationY() + dy;
                    if (boundsWidth > 0 && boundsHeight > 0) {
                        // With bounds 1000x800, x is kept within -500..500 and y within -400..400
                        // of the container centre.
                        x = Math.max(-boundsWidth / 2f, Math.min(boundsWidth / 2f, x));
                        y = Math.max(-boundsHeight / 2f, Math.min(boundsHeight / 2f, y));
                    }
                    view.setTranslationX(x);
                    view.setTranslationY(y);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    showDeleteArea(false);
                    if (listener != null) {
                        listener.onStopViewChangeListener(viewType);
                    }
                    // Only a drag that ends over the delete area removes the view. A touch that
                    // never moved is passed on as a click, which for a text fires addText's edit
                    // callback.
                    if (moved && isOverDeleteArea(event)) {
                        removeAddedView(view);
                    } else if (!moved) {
                        view.performClick();
                    }
                    return true;
                default:
                    // Other actions, such as cancel, hide the delete area again and show the top
                    // view.
                    showDeleteArea(false);
                    return true;
            }
        }

        private void showDeleteArea(boolean show) {
            if (deleteView != null) {
                deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            if (topView != null) {
                topView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
            if (bottomView != null && show) {
                bottomView.setVisibility(View.GONE);
            }
        }

        private boolean isOverDeleteArea(MotionEvent event) {
            if (deleteView == null) {
                return false;
            }
            int[] location = new int[2];
            deleteView.getLocationOnScreen(location);
            // The delete view's screen rectangle is tested against the raw lift point, which uses
            // the same screen coordinates.
            Rect area = new Rect(location[0], location[1], location[0] + deleteView.getWidth(),
                    location[1] + deleteView.getHeight());
            return area.contains((int) event.getRawX(), (int) event.getRawY());
        }
    }

    /**
     * Only the context is required. Unset views stay null: deleteView, topView and bottomView are
     * checked before use, while the container, the parent, the image view and the path are not.
     */
    public static class PhotoEditorSDKBuilder {
        private final Context context;
        private ViewGroup parentView;
        private ViewGroup textContainerView;
        private ImageView childView;
        private View deleteView;
        private View topView;
        private View bottomView;
        private BrushDrawingView brushDrawingView;
        private String selectedImagePath;

        public PhotoEditorSDKBuilder(Context context) {
            this.context = context;
        }

        public PhotoEditorSDKBuilder parentView(ViewGroup parentView) {
            this.parentView = parentView;
            return this;
        }

        public PhotoEditorSDKBuilder textContainerView(ViewGroup textContainerView) {
            this.textContainerView = textContainerView;
            return this;
        }

        public PhotoEditorSDKBuilder childView(ImageView childView) {
            this.childView = childView;
            return this;
        }

        public PhotoEditorSDKBuilder deleteView(View deleteView) {
            this.deleteView = deleteView;
            return this;
        }

        public PhotoEditorSDKBuilder topView(View topView) {
            this.topView = topView;
            return this;
        }

        public PhotoEditorSDKBuilder bottomView(View bottomView) {
            this.bottomView = bottomView;
            return this;
        }

        public PhotoEditorSDKBuilder brushDrawingView(BrushDrawingView brushDrawingView) {
            this.brushDrawingView = brushDrawingView;
            return this;
        }

        public PhotoEditorSDKBuilder selectedImagePath(String selectedImagePath) {
            this.selectedImagePath = selectedImagePath;
            return this;
        }

        public PhotoEditorSDK buildPhotoEditorSDK() {
            return new PhotoEditorSDK(this);
        }
    }
}

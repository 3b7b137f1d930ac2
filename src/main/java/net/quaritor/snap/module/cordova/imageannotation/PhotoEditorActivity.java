/*
 * Loads an image file named in the launching intent, lets the user annotate it with a brush, text
 * labels and a crop step through PhotoEditorSDK, and returns the saved file's path as the activity
 * result. onCreate decodes the bitmap, looks up the views, builds the SDK around them and measures
 * where the image sits on screen; onClick then sends each tool button to its handler. The
 * activeTool field is the shared mode: back handling and the text popup's dismiss handler branch
 * on it. The crop-geometry fields, filled in after layout, are read both when cropping starts and
 * when the final image is saved; saving also copies the input's EXIF data to the output.
 */
package net.quaritor.snap.module.cordova.imageannotation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.cordova.ExifHelper;
import net.quaritor.snap.module.cordova.imageannotation.cropimage.CropImageView;
import net.quaritor.snap.module.cordova.imageannotation.listeners.CropListener;
import net.quaritor.snap.module.cordova.imageannotation.widget.SlidingUpPanelLayout;
import net.quaritor.snap.ui.activities.base.RootActivity;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

/**
 * Acts as the click listener for every toolbar, footer and crop-control view, and receives SDK
 * callbacks (text edits, view changes, brush history) and crop results.
 */
public class PhotoEditorActivity extends RootActivity implements View.OnClickListener, OnPhotoEditorSDKListener,
		CropListener {
	private final String TAG = "PhotoEditorActivity";
	private final List<Fragment> fragmentsList = new ArrayList<>();
	private boolean isEraserSelected = false;
	/**
	 * Holds one of the TOOL_* values; onBackPress and the text popup's dismiss handler test it
	 * against NO_TOOL_ACTIVE, TOOL_DRAW_ACTIVE and TOOL_CROP_ACTIVE.
	 */
	private int activeTool = 0;
	private final int NO_TOOL_ACTIVE = 0;
	private final int TOOL_DRAW_ACTIVE = 1;
	private final int TOOL_TEXT_ACTIVE = 2;
	private final int TOOL_CROP_ACTIVE = 3;
	/**
	 * Values accepted by manageFooterOptions to choose which footer panel is visible.
	 */
	private final int FOOTER_PENCIL_OPTION = 101;
	private final int FOOTER_COLOR_OPTION = 102;
	private final int FOOTER_CLOSE_OPTION = 103;
	/**
	 * Index into colorPickerColors for the brush; 3 selects the fourth entry, and
	 * setFooterDefaultVisibility resets it to 3.
	 */
	private int colorIndex = 3;
	/**
	 * Colour index used for text; the text popup's colour picker updates it and the dismiss
	 * handler reads it when committing the text.
	 */
	private int textColorIndex = 3;
	private int photoViewHeight = 0;
	private int photoViewWidth = 0;
	/**
	 * Displayed image rectangle in pixels, with the top measured from below the status bar; filled
	 * by setGlobalLayoutListener and passed to getBitmapImage and saveImage, so both see zeros
	 * until that delayed measurement has run.
	 */
	private int cropImageHeight = 0;
	private int cropImageWidth = 0;
	private int cropImageTop = 0;
	private int cropImageLeft = 0;
	private SlidingUpPanelLayout mLayout;
	private CropImageView cropImageView;
	private PhotoEditorSDK photoEditorSDK;
	private BrushDrawingView brushDrawingView;
	private ImageView photoEditImageView, ivCropTool, ivBrushTool, ivTextTool, ivCloseTool, ivSaveEditing, ivSelectColor,
			ivUndo, ivEraser, ivCloseColorPicker, ivClosePencilType;
	private RelativeLayout parentImageRelativeLayout, deleteRelativeLayout, flTextContainer, rlFooterPencilType;
	private Bitmap bitmap;
	/**
	 * Last crop rectangle reported by onImageCropped; initCropView applies it only when it is
	 * non-null.
	 */
	private Rect cropRect;
	private RelativeLayout rlEditorFooterParent, rlEditorHeaderParent;
	private String selectedImagePath;
	private RecyclerView drawingViewColorPickerRecyclerView;
	/**
	 * Holds colour resource ids, not colour values, so every use resolves an entry through
	 * ContextCompat.getColor.
	 */
	private ArrayList<Integer> colorPickerColors;
	private LinearLayout llFooterColorPicker, llFooterOptions;
	private ImageView ivHighlighter, ivPencil;
	private ImageView ivSketch, ivSelectPencil;
	/**
	 * Brush type passed to the SDK together with each size and colour change.
	 */
	private int selectedPencilType = BRUSH_TYPE_SKETCH;
	private int callerType;

	/**
	 * Brush type values (201-203), kept apart from the footer values (101-103) and the tool values
	 * (0-3).
	 */
	public static final int BRUSH_TYPE_PENCIL = 201;
	public static final int BRUSH_TYPE_SKETCH = 202;
	public static final int BRUSH_TYPE_HIGHLIGHTER = 203;
	/**
	 * Filled from the input file in readExifData and written to the output file after saving.
	 */
	ExifHelper exifHelper;

	/**
	 * Field injection; it is filled only by the injectMembers call in onCreate, so it must not be
	 * used before that call.
	 */
	@Inject
	private DialogHelper dialogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injects before anything else runs, so dialogHelper is set before the exit dialog can be
		// shown.
		ServiceLocator.getInstance().getInjector().injectMembers(this);
		setContentView(R.layout.activity_photo_editor);

		activeTool = NO_TOOL_ACTIVE;
		// Expects the launching intent to carry an extras bundle holding the input path and caller
		// type.
		selectedImagePath = getIntent().getExtras().getString("image_editor_input_file_path");
		callerType = getIntent().getExtras().getInt("image_editor_caller_type");
		// An inSampleSize of 1 decodes at full resolution; decodeFile returns null if the file
		// cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
		// Must run before every step below, because they all read the view fields it assigns.
		getViewIds();
		updateActionBar(getIntent());
		// The list has to exist before setColorListAdapter hands it to the adapter.
		createColorList();
		setColorListAdapter();
		photoEditImageView.setImageBitmap(bitmap);
		// The fragment is kept here only so the timer below can reach its imageRecyclerView.
		fragmentsList.add(new ImageFragment());

		// The SDK builder takes the views found above, and setBrushProperties further down calls
		// into the SDK, so this order is required.
		initPhotoEditorSDK();
		setListeners();

		initCropView();

		setBrushProperties(BRUSH_TYPE_SKETCH);
		// Both steps wait for layout: one measures the on-screen image rectangle for cropping and
		// saving, the other sizes the text container to the displayed image.
		setGlobalLayoutListener();
		boundTextContainer();
		readExifData(selectedImagePath);

		// Used purely as a 500 ms delay (the ticks do nothing), so the fragment's recycler view is
		// given to the sliding panel only after that time has passed.
		new CountDownTimer(500, 100) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				mLayout.setScrollableView(((ImageFragment) fragmentsList.get(0)).imageRecyclerView);
			}
		}.start();
	}

	/**
	 * Finds the crop view and routes the cancel, rotate and done controls to onClick; tvCropBlank
	 * also reaches onClick, which has no case for it, so a click on it does nothing.
	 */
	public void initCropView() {
		cropImageView = (CropImageView) findViewById(R.id.ivCropImageView);
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.rotate_iv).setOnClickListener(this);
		findViewById(R.id.done_tv).setOnClickListener(this);
		findViewById(R.id.tvCropBlank).setOnClickListener(this);
		cropImageView.setImageBitmap(bitmap);
		if (null != cropRect) {
			cropImageView.setCropRect(cropRect);
		}
	}

	/**
	 * The crop tool is disabled while a crop session or a pending crop from the text popup is
	 * under way, and enableCropClick restores it when the crop ends.
	 */
	private void disableCropClick() {
		ivCropTool.setEnabled(false);
	}

	private void enableCropClick() {
		ivCropTool.setEnabled(true);
	}

	/**
	 * Renders the current image through the SDK, using the measured on-screen geometry, into the
	 * crop view, then hides the footer and shows the crop container.
	 */
	private void crop() {
		disableCropClick();
		ivBrushTool.setImageResource(R.drawable.annotation_filled);
		rlEditorFooterParent.setVisibility(View.INVISIBLE);
		cropImageView.setImageBitmap(photoEditorSDK.getBitmapImage(cropImageHeight, cropImageWidth,
				cropImageLeft, cropImageTop));
		findViewById(R.id.cropContainer).setVisibility(View.VISIBLE);
		setToolType(TOOL_CROP_ACTIVE);
	}

	/**
	 * Does nothing when the eraser is off; otherwise restores the eraser icon and puts the SDK
	 * back into brush drawing mode.
	 */
	private void unselectEraser() {
		if (isEraserSelected) {
			isEraserSelected = false;
			ivEraser.setImageResource(R.drawable.eraser);
			photoEditorSDK.setBrushDrawingMode(true);
		}
	}

	private void undoViews() {
		photoEditorSDK.viewUndo();
	}

	/**
	 * eraseDrawing and unselectEraser are paired through isEraserSelected, and onClick's ivEraser
	 * case toggles between them.
	 */
	private void eraseDrawing() {
		isEraserSelected = true;
		ivEraser.setImageResource(R.drawable.eraser_active);
		photoEditorSDK.brushEraser();
	}

	/**
	 * The cropped bitmap becomes the working image. Its size differs from the old one, so the
	 * SDK's strokes and added views are cleared, and the crop geometry and text bounds are
	 * measured again. The source bitmap argument is not used.
	 */
	@Override
	public void onImageCropped(Bitmap imageBitmap, Bitmap srcBitmap, Rect cropRect, CropImageView cropImageView) {
		enableCropClick();
		setToolType(NO_TOOL_ACTIVE);
		bitmap = imageBitmap;
		this.cropRect = cropRect;
		findViewById(R.id.cropContainer).setVisibility(View.GONE);
		photoEditImageView.setImageBitmap(bitmap);
		photoEditorSDK.clearBrushAllViews();
		photoEditorSDK.clearAllViews();
		setGlobalLayoutListener();
		boundTextContainer();
	}

	/**
	 * Leaves the edited image and its annotations as they were and only closes the crop UI.
	 */
	@Override
	public void onCancelCrop() {
		enableCropClick();
		findViewById(R.id.cropContainer).setVisibility(View.GONE);
		setToolType(NO_TOOL_ACTIVE);
	}

	/**
	 * Collapses the sliding panel after adding, when the panel exists.
	 */
	public void addImage(Bitmap desiredImage) {
		photoEditorSDK.addImage(desiredImage);
		if (mLayout != null) {
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	/**
	 * Posting runs the measurement after the image view has been laid out, so getImageBounds sees
	 * the scaled image. The text container is then sized and centred to that rectangle; a width of
	 * 1080.7 is truncated to 1080. The cast requires the container's layout params to be
	 * FrameLayout.LayoutParams.
	 */
	private void boundTextContainer() {
		photoEditImageView.post(new Runnable() {
			@Override
			public void run() {
				RectF rect = photoEditorSDK.getImageBounds(photoEditImageView);
				photoEditorSDK.setBounds((int) rect.width(), (int) rect.height());
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flTextContainer.getLayoutParams();
				params.width = (int) rect.width();
				params.height = (int) rect.height();
				photoViewHeight = (int) rect.height();
				photoViewWidth = (int) rect.width();
				params.gravity = Gravity.CENTER;
				flTextContainer.setLayoutParams(params);
				photoEditorSDK.setImageHeightWidth(photoViewHeight, photoViewWidth);
			}
		});
	}

	/**
	 * Copies the EXIF data read at start-up into the saved file; an IOException is only logged,
	 * and the result is still returned.
	 */
	private void writeExifContents(String outputFile) {
		if (exifHelper != null) {
			try {
				exifHelper.createOutFile(outputFile);
				exifHelper.writeExifData();
			} catch (IOException e) {
				Logger.logException("[" + TAG + "][writeExifContents]", e);
			}
		}
	}

	/**
	 * Every control is routed to the single onClick switch, keyed by view id.
	 */
	private void setListeners() {
		ivSaveEditing.setOnClickListener(this);
		ivCloseTool.setOnClickListener(this);
		ivBrushTool.setOnClickListener(this);
		ivTextTool.setOnClickListener(this);
		ivCropTool.setOnClickListener(this);
		ivEraser.setOnClickListener(this);
		ivUndo.setOnClickListener(this);
		ivSelectColor.setOnClickListener(this);
		ivSelectPencil.setOnClickListener(this);
		ivCloseColorPicker.setOnClickListener(this);
		ivClosePencilType.setOnClickListener(this);
		ivHighlighter.setOnClickListener(this);
		ivPencil.setOnClickListener(this);
		ivSketch.setOnClickListener(this);
	}

	/**
	 * Each cast assumes the layout defines these ids with matching view types; a mismatch throws
	 * ClassCastException here.
	 */
	void getViewIds() {
		drawingViewColorPickerRecyclerView = (RecyclerView) findViewById(R.id.drawing_view_color_picker_recycler_view);
		brushDrawingView = (BrushDrawingView) findViewById(R.id.drawing_view);
		parentImageRelativeLayout = (RelativeLayout) findViewById(R.id.rlParentLayout);
		deleteRelativeLayout = (RelativeLayout) findViewById(R.id.rlDelete);
		photoEditImageView = (ImageView) findViewById(R.id.ivPhotoEdit);
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		flTextContainer = (RelativeLayout) findViewById(R.id.flTextContainer);
		ivEraser = (ImageView) findViewById(R.id.ivEraser);
		ivCloseColorPicker = (ImageView) findViewById(R.id.ivCloseColorPicker);
		ivUndo = (ImageView) findViewById(R.id.ivUndo);
		ivSelectPencil = (ImageView) findViewById(R.id.ivSelectPencil);
		ivSelectColor = (ImageView) findViewById(R.id.ivSelectColor);
		ivCropTool = (ImageView) findViewById(R.id.ivCropTool);
		ivBrushTool = (ImageView) findViewById(R.id.ivBrushTool);
		ivCloseTool = (ImageView) findViewById(R.id.ivCloseTool);
		ivTextTool = (ImageView) findViewById(R.id.ivTextTool);
		ivSaveEditing = (ImageView) findViewById(R.id.ivSaveEditing);
		rlEditorFooterParent = (RelativeLayout) findViewById(R.id.editorFooter);
		rlEditorHeaderParent = (RelativeLayout) findViewById(R.id.editorHeader);
		llFooterOptions = (LinearLayout) findViewById(R.id.llFooterOptions);
		llFooterColorPicker = (LinearLayout) findViewById(R.id.llFooterColorPicker);
		rlFooterPencilType = (RelativeLayout) findViewById(R.id.rlFooterPencilType);
		ivClosePencilType = (ImageView) findViewById(R.id.ivClosePencilType);
		ivHighlighter = (ImageView) findViewById(R.id.ivHighlighter);
		ivPencil = (ImageView) findViewById(R.id.ivPencil);
		ivSketch = (ImageView) findViewById(R.id.ivSketch);
	}

	/**
	 * Registering this activity as listener is what delivers the text-edit, view-change and
	 * brush-history callbacks handled below.
	 */
	private void initPhotoEditorSDK() {
		photoEditorSDK = new PhotoEditorSDK.PhotoEditorSDKBuilder(this)
				.parentView(parentImageRelativeLayout)
				.textContainerView(flTextContainer)
				.childView(photoEditImageView)
				.deleteView(deleteRelativeLayout)
				.topView(rlEditorHeaderParent)
				.bottomView(rlEditorFooterParent)
				.brushDrawingView(brushDrawingView)
				.selectedImagePath(selectedImagePath)
				.buildPhotoEditorSDK();
		photoEditorSDK.setOnPhotoEditorSDKListener(this);
	}

	private void setToolType(int toolType) {
		activeTool = toolType;
	}

	/**
	 * Reads the platform's status_bar_height dimension; when that resource is missing, falls back
	 * to 24 dp, which is 48 px at density 2.0.
	 */
	private float getStatusBarHeight() {
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
	}

	/**
	 * The listener removes itself on its first call, so each registration measures once; both
	 * onCreate and onImageCropped register a new one. Measuring waits another 500 ms after that
	 * layout pass.
	 */
	private void setGlobalLayoutListener() {
		parentImageRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						parentImageRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Starts from the view's size and screen position; these values
								// are replaced by the displayed-drawable rectangle whenever a
								// drawable is present.
								cropImageHeight = photoEditImageView.getHeight();
								cropImageWidth = photoEditImageView.getWidth();
								int location[] = new int[2];
								photoEditImageView.getLocationOnScreen(location);
								cropImageLeft = location[0];
								float statusBarHeight = getStatusBarHeight();
								// Screen y minus the status bar height, which makes the top
								// relative to the area below the status bar. bounds.top and
								// bounds.left are added below as the letterbox offsets.
								cropImageTop = location[1] - (int) statusBarHeight;
								RectF bounds = new RectF();
								Drawable drawable = photoEditImageView.getDrawable();
								if (drawable != null) {
									// mapRect maps the drawable's bounds through the image matrix,
									// giving where the picture actually lies inside the view. For
									// example, a 2000x1000 drawable scaled by 0.54 and shifted
									// down 530 px yields 1080x540 at top 530.
									photoEditImageView.getImageMatrix().mapRect(bounds, new RectF(drawable.getBounds()));
									photoEditImageView.getImageMatrix().mapRect(bounds, new RectF(drawable.getBounds()));
									cropImageHeight = (int) bounds.height();
									cropImageWidth = (int) bounds.width();
									// The compound assignment narrows the float offset to int, so
									// fractional pixels are dropped.
									cropImageLeft += bounds.left;
									cropImageTop += bounds.top;
								}
							}
						}, 500);
					}
				});
	}

	/**
	 * Called by the SDK when an existing label is tapped: the label is hidden, and the popup is
	 * opened with its text and with the colour index stored in its COLOR_TAG_KEY tag, which must
	 * be an Integer.
	 */
	@Override
	public void onEditTextChangeListener(final TextView rootView) {
		rootView.setVisibility(View.INVISIBLE);
		openAddTextPopupWindow(rootView, rootView.getText().toString(),
				(Integer) rootView.getTag(PhotoEditorSDK.COLOR_TAG_KEY));
	}

	/**
	 * Blank or whitespace-only text is skipped, so cancelling an empty popup adds nothing;
	 * rootView is null when the text is new.
	 */
	private void addText(TextView rootView, String text, int colorCode, int tagIndex) {
		if (text.trim().length() > 0) {
			photoEditorSDK.addText(rootView, text, colorCode, tagIndex);
		}
	}

	/**
	 * Treats null, the literal "null" and whitespace-only strings as empty; for example, "  " and
	 * "null" both return false.
	 */
	private boolean stringIsNotEmpty(String string) {
		return !(string == null || string.equals("null") || string.trim().equals(""));
	}

	/**
	 * Shows a full-screen, focusable popup that has its own copy of the header. Dismissing it
	 * commits the text, and its crop and brush buttons set activeTool so that the dismiss handler
	 * then moves on to that tool. tagIndex must lie within 0 to 11.
	 */
	private void openAddTextPopupWindow(final TextView rootView, String text, int tagIndex) {
		ivBrushTool.setImageResource(R.drawable.annotation_filled);
		textColorIndex = tagIndex;
		rlEditorFooterParent.setVisibility(View.INVISIBLE);
		setToolType(TOOL_TEXT_ACTIVE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addTextPopupWindowRootView = inflater.inflate(R.layout.add_text_popup_window, null);
		final EditText etEditorEditText = (EditText) addTextPopupWindowRootView.findViewById(R.id.etEditorEditText);
		etEditorEditText.setTextColor(ContextCompat.getColor(this, colorPickerColors.get(tagIndex)));
		final ImageView ivTextCropTool = (ImageView) addTextPopupWindowRootView.findViewById(R.id.ivCropTool);
		final RelativeLayout editorTextToolHeader = (RelativeLayout) addTextPopupWindowRootView.findViewById(R.id.editorTextToolHeader);
		final ImageView ivTextBrushTool = (ImageView) addTextPopupWindowRootView.findViewById(R.id.ivBrushTool);
		final ImageView ivTextTool = (ImageView) addTextPopupWindowRootView.findViewById(R.id.ivTextTool);
		ivTextTool.setImageResource(R.drawable.font_filled_active);
		final ImageView ivTextClose = (ImageView) addTextPopupWindowRootView.findViewById(R.id.ivCloseTool);
		// Close and save are only dimmed inside the popup; no click listeners are attached to
		// them.
		ivTextClose.setAlpha(0.5f);
		ImageView ivTextSave = (ImageView) addTextPopupWindowRootView.findViewById(R.id.ivSaveEditing);
		ivTextSave.setAlpha(0.5f);
		View viewBackground = addTextPopupWindowRootView.findViewById(R.id.rlEditTextParent);
		final RecyclerView addTextColorPickerRecyclerView = (RecyclerView) addTextPopupWindowRootView
				.findViewById(R.id.add_text_color_picker_recycler_view);
		addTextColorPickerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false));
		addTextColorPickerRecyclerView.setHasFixedSize(true);
		ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorPickerColors, tagIndex);
		colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
			@Override
			public void onColorPickerClickListener(int colorCode, int tagIndex) {
				etEditorEditText.setTextColor(ContextCompat.getColor(PhotoEditorActivity.this, colorCode));
				textColorIndex = tagIndex;
			}
		});
		addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
		// Scrolls the palette so that the current colour is in view.
		addTextColorPickerRecyclerView.smoothScrollToPosition(tagIndex);
		if (stringIsNotEmpty(text)) {
			etEditorEditText.setText(text);
			etEditorEditText.setSelection(etEditorEditText.getText().length());
		}
		final PopupWindow pop = new PopupWindow(this);
		pop.setContentView(addTextPopupWindowRootView);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable is needed for the EditText to receive keyboard input.
		pop.setFocusable(true);
		pop.setBackgroundDrawable(null);
		pop.showAtLocation(addTextPopupWindowRootView, Gravity.TOP, 0, 0);
		etEditorEditText.requestFocus();
		// The 150 ms delay gives the popup window time to attach before the soft keyboard is
		// requested.
		etEditorEditText.postDelayed(() -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(etEditorEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 150);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Commits the text first, then moves on to the tool chosen in the popup header.
				// callOnClick calls the listener directly, so the crop tool opens even though
				// disableCropClick disabled it.
				addText(rootView, etEditorEditText.getText().toString(), ContextCompat.getColor(PhotoEditorActivity.this,
						colorPickerColors.get(textColorIndex)), textColorIndex);
				if (activeTool == TOOL_CROP_ACTIVE) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							setToolType(NO_TOOL_ACTIVE);
							ivCropTool.callOnClick();
						}
					}, 1000);
				}
				if (activeTool == TOOL_DRAW_ACTIVE) {
					// Resetting the mode first makes onClick's ivBrushTool case select the brush
					// instead of switching it off.
					setToolType(NO_TOOL_ACTIVE);
					ivBrushTool.callOnClick();
				}
			}
		});
		// Shared by the popup's text icon and its background: resets the mode, so the dismiss
		// handler chains to no tool, hides the keyboard, then dismisses, which still commits the
		// text.
		View.OnClickListener closeContainer = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editorTextToolHeader.setVisibility(View.GONE);
				setToolType(NO_TOOL_ACTIVE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				pop.dismiss();
			}
		};
		// Disables both header buttons so only one follow-up tool can be chosen. The popup is
		// dismissed after 1000 ms, and the dismiss handler waits another 1000 ms before opening
		// the crop.
		ivTextCropTool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivTextCropTool.setEnabled(false);
				ivTextBrushTool.setEnabled(false);
				disableCropClick();
				setToolType(TOOL_CROP_ACTIVE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pop.dismiss();
					}
				}, 1000);
			}
		});
		// Unlike crop, the brush is chosen with an immediate dismiss, and the dismiss handler
		// re-selects the brush straight away.
		ivTextBrushTool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivTextCropTool.setEnabled(false);
				ivTextBrushTool.setEnabled(false);
				setToolType(TOOL_DRAW_ACTIVE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				pop.dismiss();
			}
		});
		ivTextTool.setOnClickListener(closeContainer);
		viewBackground.setOnClickListener(closeContainer);
	}

	/**
	 * Only logs; the remaining view count is not used.
	 */
	@Override
	public void onRemoveViewListener(int numberOfAddedViews) {
		Log.i(TAG, "onRemoveViewListener");
	}

	/**
	 * These three callbacks only log the view type.
	 */
	@Override
	public void onStartViewChangeListener(ViewType viewType) {

		switch (viewType) {
			case IMAGE:
				Log.i(ViewType.IMAGE.name(), "onStartViewChangeListener");
				break;
			case BRUSH_DRAWING:
				Log.i(ViewType.BRUSH_DRAWING.name(), "onStartViewChangeListener");
				break;
			case TEXT:
				Log.i(ViewType.TEXT.name(), "onStartViewChangeListener");
				break;
		}
	}

	@Override
	public void onStopViewChangeListener(ViewType viewType) {
		switch (viewType) {
			case IMAGE:
				Log.i(ViewType.IMAGE.name(), "onStopViewChangeListener");
				break;
			case BRUSH_DRAWING:
				Log.i(ViewType.BRUSH_DRAWING.name(), "onStopViewChangeListener");
				break;
			case TEXT:
				Log.i(ViewType.TEXT.name(), "onStopViewChangeListener");
				break;
		}
	}

	@Override
	public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
		switch (viewType) {
			case IMAGE:
				Log.i(ViewType.IMAGE.name(), "onAddViewListener");
				break;
			case BRUSH_DRAWING:
				Log.i(ViewType.BRUSH_DRAWING.name(), "onAddViewListener");
				break;
			case TEXT:
				Log.i(ViewType.TEXT.name(), "onAddViewListener");
				break;
		}
	}

	/**
	 * Sets up the brush palette: choosing a colour stores its index, tints the colour button and
	 * sends the resolved colour to the SDK with the current brush type.
	 */
	private void setColorListAdapter() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoEditorActivity.this, LinearLayoutManager.
				HORIZONTAL, false);
		drawingViewColorPickerRecyclerView.setLayoutManager(linearLayoutManager);
		drawingViewColorPickerRecyclerView.setHasFixedSize(true);
		final ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(PhotoEditorActivity.this, colorPickerColors,
				colorIndex);
		colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
			@Override
			public void onColorPickerClickListener(int colorCode, int tagIndex) {
				colorIndex = tagIndex;
				ivSelectColor.setColorFilter(ContextCompat.getColor(PhotoEditorActivity.this, colorCode));
				photoEditorSDK.setBrushColor(ContextCompat.getColor(PhotoEditorActivity.this, colorCode),
						selectedPencilType);
			}
		});
		drawingViewColorPickerRecyclerView.setAdapter(colorPickerAdapter);
	}

	/**
	 * Leaving drawing mode also resets the footer, which brings the brush back to sketch and the
	 * colour back to index 3.
	 */
	private void removeBrushDrawingOption() {
		ivBrushTool.setImageResource(R.drawable.annotation_filled);
		setToolType(NO_TOOL_ACTIVE);
		setFooterDefaultVisibility();
		photoEditorSDK.setBrushDrawingMode(false);
	}

	/**
	 * Undo and eraser are disabled only when there is no history; otherwise they keep the state
	 * last set by onBrushDrawingChangeListener. The brush colour is applied again from colorIndex.
	 */
	private void selectBrushDrawingView() {
		ivBrushTool.setImageResource(R.drawable.annotation_acitve);
		rlEditorFooterParent.setVisibility(View.VISIBLE);
		photoEditorSDK.setBrushDrawingMode(true);
		if (brushDrawingView.getPaintHistorySize() == 0) {
			ivUndo.setAlpha(0.5f);
			ivEraser.setAlpha(0.5f);
			ivUndo.setClickable(false);
			ivEraser.setClickable(false);
		}
		setToolType(TOOL_DRAW_ACTIVE);
		photoEditorSDK.setBrushColor(ContextCompat.getColor(PhotoEditorActivity.this,
				colorPickerColors.get(colorIndex)), selectedPencilType);
	}

	/**
	 * Backs out one level: with no tool active it asks whether to discard, in draw mode it leaves
	 * drawing, and in crop mode it cancels the crop. In every case the mode ends as
	 * NO_TOOL_ACTIVE.
	 */
	@Override
	public void onBackPress() {
		if (activeTool == NO_TOOL_ACTIVE) {
			showExitConfirmationDialog();
		} else if (activeTool == TOOL_DRAW_ACTIVE) {
			removeBrushDrawingOption();
		} else if (activeTool == TOOL_CROP_ACTIVE) {
			onCancelCrop();
		}
		setToolType(NO_TOOL_ACTIVE);
	}

	/**
	 * Exactly one of the three footer panels is left visible; any unknown value behaves like the
	 * close option.
	 */
	private void manageFooterOptions(int footerOptionState) {
		switch (footerOptionState) {
			case FOOTER_PENCIL_OPTION:
				llFooterColorPicker.setVisibility(View.GONE);
				llFooterOptions.setVisibility(View.GONE);
				rlFooterPencilType.setVisibility(View.VISIBLE);
				break;
			case FOOTER_COLOR_OPTION:
				llFooterColorPicker.setVisibility(View.VISIBLE);
				llFooterOptions.setVisibility(View.GONE);
				rlFooterPencilType.setVisibility(View.GONE);
				break;
			case FOOTER_CLOSE_OPTION:
			default:
				llFooterColorPicker.setVisibility(View.GONE);
				llFooterOptions.setVisibility(View.VISIBLE);
				rlFooterPencilType.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * A history size of zero or less dims undo and eraser to 50 percent and makes them
	 * non-clickable.
	 */
	@Override
	public void onBrushDrawingChangeListener(int brushDrawingViewHistorySize) {
		if (brushDrawingViewHistorySize <= 0) {
			ivUndo.setAlpha(0.5f);
			ivEraser.setAlpha(0.5f);
			ivUndo.setClickable(false);
			ivEraser.setClickable(false);
		} else {
			ivUndo.setAlpha(1f);
			ivEraser.setAlpha(1f);
			ivUndo.setClickable(true);
			ivEraser.setClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBrushTool:
				// While the eraser is selected and drawing is not active, the brush button does
				// nothing; otherwise it toggles drawing mode.
				if (activeTool != TOOL_DRAW_ACTIVE && !isEraserSelected) {
					selectBrushDrawingView();
				} else if (activeTool == TOOL_DRAW_ACTIVE) {
					removeBrushDrawingOption();
				}
				break;
			case R.id.ivPencil:
				setBrushProperties(BRUSH_TYPE_PENCIL);
				break;
			case R.id.ivSketch:
				setBrushProperties(BRUSH_TYPE_SKETCH);
				break;
			case R.id.ivHighlighter:
				setBrushProperties(BRUSH_TYPE_HIGHLIGHTER);
				break;
			case R.id.ivCloseTool:
				onBackPress();
				break;
			case R.id.ivTextTool:
				removeBrushDrawingOption();
				// A new label has no root view and starts with colour index 3.
				openAddTextPopupWindow(null, "", 3);
				break;
			case R.id.ivCropTool:
				removeBrushDrawingOption();
				crop();
				break;
			case R.id.ivSaveEditing:
				// Disabled so that repeated taps cannot start a second save while the save timer
				// is running.
				ivSaveEditing.setEnabled(false);
				returnBackWithSavedImage();
				break;
			case R.id.ivEraser:
				if (isEraserSelected) {
					unselectEraser();
				} else {
					eraseDrawing();
				}
				break;
			case R.id.ivUndo:
				photoEditorSDK.drawUndo();
				unselectEraser();
				break;
			case R.id.ivSelectPencil:
				unselectEraser();
				manageFooterOptions(FOOTER_PENCIL_OPTION);
				break;
			case R.id.ivSelectColor:
				unselectEraser();
				manageFooterOptions(FOOTER_COLOR_OPTION);
				break;
			case R.id.ivClosePencilType:
			case R.id.ivCloseColorPicker:
				manageFooterOptions(FOOTER_CLOSE_OPTION);
				break;
			case R.id.done_tv:
				// The current working bitmap is passed as the source bitmap, which onImageCropped
				// does not use.
				onImageCropped(cropImageView.getCroppedImage(), bitmap, cropImageView.getCropRect(), cropImageView);
				break;
			case R.id.rotate_iv:
				// Each tap rotates the crop view by another 90 degrees.
				cropImageView.rotateImage(90);
				break;
			case R.id.cancel_tv:
				onCancelCrop();
				break;
		}
	}

	/**
	 * The size starts at 10 times the display density and is overridden for each known type; at
	 * density 3.0, pencil gives 6 px, sketch 15 px and highlighter 60 px. The chosen type's icon
	 * and background are shown as selected and the others as unselected.
	 */
	private void setBrushProperties(int selectedBrush) {
		selectedPencilType = selectedBrush;
		float pixelValue = getResources().getDisplayMetrics().density;
		float brushSize = 10 * pixelValue;
		switch (selectedBrush) {
			case BRUSH_TYPE_PENCIL:
				ivPencil.setImageResource(R.drawable.pencil_active);
				ivPencil.setBackgroundResource(R.drawable.rounded_bg_pencil_slected);
				ivHighlighter.setImageResource(R.drawable.highlighter);
				ivHighlighter.setBackgroundResource(R.drawable.rounded_bg_pencil_unslected);
				ivSketch.setImageResource(R.drawable.sketch_pen);
				ivSketch.setBackgroundResource(R.drawable.rounded_bg_pencil_unslected);
				ivSelectPencil.setImageResource(R.drawable.pencil_small);
				brushSize = 2 * pixelValue;
				break;
			case BRUSH_TYPE_SKETCH:
				ivPencil.setImageResource(R.drawable.pencil);
				ivPencil.setBackgroundResource(R.drawable.rounded_bg_pencil_unslected);
				ivHighlighter.setImageResource(R.drawable.highlighter);
				ivHighlighter.setBackgroundResource(R.drawable.rounded_bg_pencil_unslected);
				ivSketch.setImageResource(R.drawable.sketch_pen_active);
				ivSketch.setBackgroundResource(R.drawable.rounded_bg_pencil_slected);
				ivSelectPencil.setImageResource(R.drawable.sketch_pen_small);
				brushSize = 5 * pixelValue;
				break;
			case BRUSH_TYPE_HIGHLIGHTER:
				ivPencil.setImageResource(R.drawable.pencil);
				ivPencil.setBackgroundResource(R.drawable.rounded_bg_pencil_unslected);
				ivHighlighter.setImageResource(R.drawable.highlighter_active);
				ivHighlighter.setBackgroundResource(R.drawable.rounded_bg_pencil_slected);
				ivSketch.setImageResource(R.drawable.sketch_pen);
				ivSketch.setBackgroundResource(R.drawable.rounded_bg_pencil_unslected);
				ivSelectPencil.setImageResource(R.drawable.highlighter_small);
				brushSize = 20 * pixelValue;
				break;
		}
		photoEditorSDK.setBrushSize(brushSize, selectedPencilType);
	}

	/**
	 * Clears the eraser flag without telling the SDK; removeBrushDrawingOption turns drawing mode
	 * off right after calling this.
	 */
	private void setFooterDefaultVisibility() {
		llFooterColorPicker.setVisibility(View.GONE);
		rlFooterPencilType.setVisibility(View.GONE);
		llFooterOptions.setVisibility(View.VISIBLE);
		rlEditorFooterParent.setVisibility(View.INVISIBLE);
		isEraserSelected = false;
		ivEraser.setImageResource(R.drawable.eraser);
		setBrushProperties(BRUSH_TYPE_SKETCH);
		colorIndex = 3;
		ivSelectColor.setColorFilter(ContextCompat.getColor(PhotoEditorActivity.this, colorPickerColors.get(colorIndex)));
	}

	/**
	 * Twelve entries, so valid indices run from 0 to 11.
	 */
	private void createColorList() {
		colorPickerColors = new ArrayList<>();
		colorPickerColors.add(R.color.annotation_color1);
		colorPickerColors.add(R.color.annotation_color2);
		colorPickerColors.add(R.color.annotation_color3);
		colorPickerColors.add(R.color.annotation_color4);
		colorPickerColors.add(R.color.annotation_color5);
		colorPickerColors.add(R.color.annotation_color6);
		colorPickerColors.add(R.color.annotation_color7);
		colorPickerColors.add(R.color.annotation_color8);
		colorPickerColors.add(R.color.annotation_color9);
		colorPickerColors.add(R.color.annotation_color10);
		colorPickerColors.add(R.color.annotation_color11);
		colorPickerColors.add(R.color.annotation_color12);
	}

	/**
	 * Reads the EXIF data before any editing; if reading fails, the error is logged and exifHelper
	 * stays set.
	 */
	private void readExifData(String selectedImagePath) {
		exifHelper = new ExifHelper();
		try {
			exifHelper.createInFile(selectedImagePath);
			exifHelper.readExifData();
		} catch (IOException e) {
			Logger.logException("[" + TAG + "][readExifData]", e);
		}
	}

	/**
	 * Resets the parent layout to wrap its content and centre, then waits 1000 ms (the ticks do
	 * nothing) before saving with the stored crop geometry, copying EXIF data and returning the
	 * output path with RESULT_OK on the launching intent.
	 */
	private void returnBackWithSavedImage() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		parentImageRelativeLayout.setLayoutParams(params);

		new CountDownTimer(1000, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				Intent intentData = getIntent();
				String outputFilePath = photoEditorSDK.saveImage(cropImageHeight, cropImageWidth, cropImageLeft,
						cropImageTop);
				writeExifContents(outputFilePath);
				intentData.putExtra("image_editor_output_file_path", outputFilePath);
				setResult(RESULT_OK, intentData);
				finish();
			}
		}.start();
	}

	/**
	 * Gets the colour from the PrimaryColor extra; if getThemeColor throws, the error is logged
	 * and the colour stays 0, transparent black as ARGB.
	 */
	@SuppressWarnings("deprecation")
	private void updateActionBar(Intent callerIntent) {
		int toolbarColor = 0x0;
		try {
			String colorCode = callerIntent.getStringExtra("PrimaryColor");
			toolbarColor = SnapUtils.getThemeColor(colorCode, this);
		} catch (Exception e) {
			Logger.logException("[" + TAG + "][onCreate] Exception occurred while getting color code", e);
		}
		View rootView = findViewById(R.id.rlParentLayout);
		View statusBarView = findViewById(R.id.status_bar_view_photo_editor_activity);
		handleStatusBarInsetForPhotoEditorActivity(toolbarColor,
				rootView,
				statusBarView);
	}

	/**
	 * The discard action finishes with RESULT_CANCELED and an empty output path; the keep-editing
	 * option gets a null listener.
	 */
	private void showExitConfirmationDialog() {
		View.OnClickListener primaryOnClickListener = v -> {
			Intent intentData = getIntent();
			intentData.putExtra("image_editor_output_file_path", "");
			setResult(RESULT_CANCELED, intentData);
			finish();
		};
		dialogHelper.showType1Dialog(
				this,
				R.drawable.ic_discard,
				getString(R.string.discard_annotation),
				getString(R.string.are_you_sure_to_discard_annotation),
				getString(R.string.discard),
				0,
				primaryOnClickListener,
				R.drawable.dialog_red_bg,
				getString(R.string.keep_editing),
				0,
				null,
				0,
				DialogStyle.APP_LEVEL);
	}

	/**
	 * Recycles the working bitmap, which is the decoded input or the latest crop, unless it is
	 * already recycled, then asks the runtime to run garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}
}

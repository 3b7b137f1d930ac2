/*
 * Shows one image asset in a zoomable subsampling view, loading a path that does not start with
 * "http" straight into the view and fetching any other path through Picasso first. The asset
 * arrives as a parcelable argument set by newInstance and is read in onCreateView right after
 * member injection. When a download finishes inside ImageViewerActivityV2, the bitmap is written
 * to that activity's cache directory, rescaled to the screen and reported back as the asset's new
 * path. A failed download whose message contains "404" shows a dialog that finishes the activity,
 * held back until the fragment is resumed through the shared resumed and imageLoadFailed flags.
 */
package net.quaritor.snap.ui.activities.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.ui.activities.ImageViewerActivity;
import net.quaritor.snap.ui.activities.ImageViewerActivityV2;
import net.quaritor.snap.ui.activities.base.BaseFragment;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class ImageViewerFragment extends BaseFragment {

    // the fragment initialization parameters
    private static final String ASSET_ARGUMENT = "asset";
    private static final String JPG_EXTENSION = ".jpg";

    public static final String IMAGE_CONTROL_TYPE = "ImageControl";
    @Inject
    private UiHelper uiHelper;
    @Inject
    private DialogFactory dialogHelper;
    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the callback reachable
     * until the download ends.
     */
    private Target picassoTarget;
    private AssetExtras assetExtras;
    private Context context;
    /**
     * Set when a 404 failure arrives while the fragment is paused, so onResume can show the dialog
     * later.
     */
    private boolean imageLoadFailed;
    /**
     * True from onResume until onPause, and read by the Picasso failure callback to decide whether
     * the dialog can be shown now.
     */
    private boolean resumed;

    public static ImageViewerFragment newInstance(AssetExtras imageAsset) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ASSET_ARGUMENT, imageAsset);
        fragment.setArguments(args);
        return fragment;
    }

    private void closeActivity(View v) {
        getActivity().finish();
    }

    private void saveBitmapToFile(Bitmap bitmap) {
        // The cache directory path is joined to the asset id and ".jpg" with no separator added,
        // so a cache path "/c/" and id "42" give "/c/42.jpg".
        String bitmapFileName = new StringBuilder(((ImageViewerActivityV2) context).appCacheDirPath()).append(assetExtras.getAssetId()).append(JPG_EXTENSION).toString();
        File attachmentFile = new File(bitmapFileName);

        try {
            // Registers the file for deletion when the VM exits.
            attachmentFile.deleteOnExit();
            try (FileOutputStream fout = new FileOutputStream(attachmentFile)) {
                // Writes the full-size bitmap at quality 100 first, because decodeSampledBitmap
                // below reads its input from this file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
            }

            // resize the bitmap before saving
            Bitmap scaledBitmap = uiHelper.decodeSampledBitmap(bitmapFileName, uiHelper.getScreenWidth(), uiHelper.getScreenHeight());
            // Overwrites the same file with the screen-sized copy, so only the smaller image stays
            // on disk.
            uiHelper.saveBitmapToFile(bitmapFileName, scaledBitmap);

            // update the asset path
            ((ImageViewerActivityV2) context).updateAssetPath(assetExtras.getAssetId(), bitmapFileName);
        } catch (Exception e) {
            // Any failure, including I/O, leaves the asset path unchanged and is only logged.
            Logger.logException("[ImageViewerFragment][saveBitmapToFile] unable to save s3File", e);
        }
    }

    private void showCantAccessAssetDialog() {
        // The dialog's OK button finishes the hosting activity.
        View.OnClickListener onClickListener = v -> closeActivity(v);
        dialogHelper.showType2Dialog(getActivity(), R.drawable.ic_file, getString(R.string.web_app_cant_access_asset_title),
                getString(R.string.web_app_cant_access_asset_message), getString(R.string.button_ok), 0, onClickListener, 0, DialogStyle.APP_LEVEL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection happens here, so uiHelper and dialogHelper are null before
        // onCreateView.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        View view = inflater.inflate(R.layout.imageviewer_fragment_layout, container, false);
        final ImageView loadingView = (ImageView) view.findViewById(R.id.imageViewLoading);

        // Initialize fragment from the parameters passed
        assetExtras = getArguments().getParcelable(ASSET_ARGUMENT);
        if (assetExtras != null) {
            SubsamplingScaleImageView imageView;
            imageView = (SubsamplingScaleImageView) view.findViewById(R.id.imageView);
            imageView.setZoomEnabled(true);

            // Local paths hide the menu only when the asset came from IMAGE_CONTROL_TYPE, while
            // remote paths always hide it.
            if (!assetExtras.getAssetPath().startsWith("http")) {
                if (ImageViewerFragment.IMAGE_CONTROL_TYPE.equals(assetExtras.getFrom())) {
                    if (context instanceof ImageViewerActivity)
                        ((ImageViewerActivity) context).hideMenu();
                }
                // The tag counts load retries; starting at 0 allows onImageLoadError one retry
                // from the asset path.
                imageView.setTag(0);
                imageView.setImage(ImageSource.uri(assetExtras.getAssetPath()));
            } else {
                if (context instanceof ImageViewerActivity)
                    ((ImageViewerActivity) context).hideMenu();
                // try Picasso download
                imageView.setTag(1);
                // onBitmapLoaded and onBitmapFailed both hide the loading indicator, and
                // onPrepareLoad does nothing.
                picassoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        imageView.setImage(ImageSource.bitmap(bitmap));
                        loadingView.setVisibility(View.GONE);

                        // Only ImageViewerActivityV2 offers the cache directory and path update
                        // that saveBitmapToFile casts to.
                        if (context instanceof ImageViewerActivityV2) {
                            saveBitmapToFile(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        loadingView.setVisibility(View.GONE);
                        // Failures without "404" in their message only hide the spinner and show
                        // no dialog.
                        if (e != null && e.getMessage() != null && e.getMessage().contains("404")) {
                            imageLoadFailed = true;
                            // While paused, the dialog waits for onResume, which shows it once
                            // and resets imageLoadFailed.
                            if (resumed) {
                                imageLoadFailed = false;
                                showCantAccessAssetDialog();
                            }
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                imageView.setZoomEnabled(true);
                Picasso.get().load(assetExtras.getAssetPath()).into(picassoTarget);
            }

            imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {
                }

                @Override
                public void onImageLoaded() {
                    loadingView.setVisibility(View.GONE);
                    // Resetting the tag after a successful load allows one retry again if a later
                    // load fails.
                    imageView.setTag(0);
                }

                @Override
                public void onPreviewLoadError(Exception e) {
                    Logger.logException("[ImageViewerFragment][onCreateView] onPreviewLoadError error while viewing image", e);
                }

                @Override
                public void onImageLoadError(Exception e) {
                    Logger.logException("[ImageViewerFragment][onCreateView] onImageLoadError error while viewing image", e);
                    Logger.logError("[ImageViewerFragment][onCreateView] onImageLoadError error while viewing image path " + assetExtras.getAssetPath());
                    Logger.logError("[ImageViewerFragment][onCreateView] onImageLoadError error while viewing image path is exits " + new File(assetExtras.getAssetPath()).exists());
                    // the tag counts load retries; retry once from the asset path
                    int tagValue = (int) imageView.getTag();
                    // For example, a first error sees 0, reloads the path and stores 1; a second
                    // error sees 1 and stops, so a failing image is retried at most once per
                    // success.
                    if (tagValue < 1) {
                        imageView.setImage(ImageSource.uri(assetExtras.getAssetPath()));
                        imageView.setTag(tagValue + 1);
                    }
                }

                @Override
                public void onTileLoadError(Exception e) {
                    Logger.logException("[ImageViewerFragment][onCreateView] onTileLoadError error while viewing image", e);
                }

                @Override
                public void onPreviewReleased() {
                }
            });
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Shows a dialog that a 404 raised while paused had deferred, clearing the flag so it
        // appears only once.
        if (imageLoadFailed) {
            imageLoadFailed = false;
            showCantAccessAssetDialog();
        }
    }
}

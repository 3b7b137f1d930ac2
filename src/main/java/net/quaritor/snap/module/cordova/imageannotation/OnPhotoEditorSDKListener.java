package net.quaritor.snap.module.cordova.imageannotation;

import android.widget.TextView;

/**
 * What PhotoEditorSDK reports to its screen: a text view to edit, views added, removed or moved,
 * and the size of the brush drawing history.
 */
public interface OnPhotoEditorSDKListener {

    void onEditTextChangeListener(TextView rootView);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);

    void onBrushDrawingChangeListener(int brushDrawingViewHistorySize);
}

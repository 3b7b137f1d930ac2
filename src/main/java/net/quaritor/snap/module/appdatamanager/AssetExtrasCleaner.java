/*
 * Collects AssetExtras entries for later cleanup and deletes each entry's asset and thumbnail
 * files through StorageHelper. Entries are queued with addAssetExtras, which skips null, and
 * deleteAndClear deletes the files of every queued entry before emptying the queue;
 * deleteAllAssetFiles works on any collection and leaves the queue untouched.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.utils.StorageHelper;

public class AssetExtrasCleaner {

    private final StorageHelper storageHelper;
    private final List<AssetExtras> assetExtrasList = new ArrayList<>();

    @Inject
    public AssetExtrasCleaner(StorageHelper storageHelper) {
        this.storageHelper = storageHelper;
    }

    public void addAssetExtras(AssetExtras assetExtras){
        if(assetExtras != null) assetExtrasList.add(assetExtras);
    }

    public void clearAssetExtras(){
        if(!assetExtrasList.isEmpty()) assetExtrasList.clear();
    }

    public void deleteAssetFiles(AssetExtras assetExtras) {
        if (assetExtras != null) {
            String assetFile = assetExtras.getAssetPath();
            storageHelper.deleteFilePath(assetFile);
            String thumbnailFile = assetExtras.getThumbnailPath();
            storageHelper.deleteFilePath(thumbnailFile);
        }
    }

    public void deleteAllAssetFiles(Collection<AssetExtras> assetExtrasList) {
        if(assetExtrasList != null && !assetExtrasList.isEmpty()) {
            for (AssetExtras assetExtras : assetExtrasList) {
                deleteAssetFiles(assetExtras);
            }
        }
    }

    /**
     * Files are deleted before the list is cleared; if a deletion throws, the clear is skipped and
     * the entries stay queued.
     */
    public void deleteAndClear(){
        deleteAllAssetFiles(assetExtrasList);
        clearAssetExtras();
    }

    /**
     * Returns the live list, so changes a caller makes to it affect the queue.
     */
    public List<AssetExtras> getAssetExtrasList() { return assetExtrasList; }

}

/*
 * Supplies list-view metadata from an app's stored contract file and keeps one parsed map per app
 * id in memory. getControl loads the map on first use from the file path built from the device,
 * app, environment and the app data's name and version. It then looks up the entry by field id.
 * clearCache drops the entry, so the next lookup reads the file again. The other contract methods
 * return fixed values.
 */
package net.quaritor.snap.module.listview;

import appmodel.AppData;
import contract.ContractProvider;
import listview.ListViewMetadata;

import app.listcontrol.dto.ListModelWrapper;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

import exceptions.DatabaseException;

public class ListViewMetadataProvider implements ContractProvider<ListViewMetadata> {

    /**
     * Keyed by appId alone. deviceId and environmentId are used only to locate the file on a cache
     * miss, so a cached map is reused whatever values they take later.
     */
    private final Map<Integer, ListModelWrapper> controlMapCache = new ConcurrentHashMap<>();

    private final GsonHelper gsonHelper;
    private final StorageHelper storageHelper;

    @Inject
    public ListViewMetadataProvider(GsonHelper gsonHelper, StorageHelper storageHelper) {
        this.gsonHelper = gsonHelper;
        this.storageHelper = storageHelper;
    }

    private ListModelWrapper loadControlMap(String deviceId, int appId, String environmentId, AppData appData)
            throws DatabaseException {
        ListModelWrapper wrapper = controlMapCache.get(appId);
        if (wrapper == null) {
            // An anonymous TypeToken subclass keeps the generic Map<String, ListViewMetadata>
            // type, so Gson builds ListViewMetadata values instead of plain maps.
            Type controlMap = new TypeToken<Map<String, ListViewMetadata>>() {
            }.getType();
            @SuppressWarnings("unchecked")
            Map<String, ListViewMetadata> model = (Map<String, ListViewMetadata>) gsonHelper.fromJsonFile(storageHelper.getAppFilePath(deviceId,
                            appId,
                            environmentId,
                            appData.getName(),
                            appData.getVersion()),
                    controlMap);

            wrapper = new ListModelWrapper<>(model);
            controlMapCache.put(appId, wrapper);
        }
        return wrapper;
    }

    @Override
    public void clearCache(String deviceId, int appId, String environmentId) {
        if (controlMapCache.containsKey(appId)) {
            controlMapCache.remove(appId);
        }
    }

    @Override
    public String getContractDefinition(String deviceId, int appID, AppData appData) throws DatabaseException {
        return "";
    }

    @Override
    public String getRelatedControls(String deviceId, int appId, AppData appData, String relatedForm) throws DatabaseException {
        // Returns null when there is no app data and "" otherwise; the related form is not used.
        if (appData == null) {
            Logger.logError("[ListViewController][getRelatedListControls] list view configuration not found");
            return null;
        }
        return "";
    }

    @Override
    public ListViewMetadata getControl(String deviceId, int appId, String environmentId, AppData appData, String fieldId)
            throws DatabaseException {
        ListModelWrapper wrapper = loadControlMap(deviceId, appId, environmentId, appData);
        if (wrapper != null) {
            Map map = wrapper.getListModel();
            // A null or empty map gives null, as does a field id with no entry.
            if (map != null && map.size() > 0) {
                return (ListViewMetadata) map.get(fieldId);
            }
        }

        return null;
    }

    @Override
    public ListViewMetadata getSectionControl(String deviceId, int appID, AppData appData, String sectionId)
            throws DatabaseException {
        return null;
    }
}

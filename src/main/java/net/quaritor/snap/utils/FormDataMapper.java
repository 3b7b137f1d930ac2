/*
 * Converts asset, app metadata and widget model objects into string-keyed maps named by
 * FormFieldKeys constants, and turns maps back into AppMetadata and WidgetData objects. The
 * forward methods copy each getter value straight into a new map; the reverse methods serialize
 * the map to a JSON string and hand that string to the injected GsonHelper to build the typed
 * result. The GsonHelper is the only state held, and the forward methods never use it, so the
 * methods can be called in any order.
 */
package net.quaritor.snap.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.exif.AppMetadata;
import app.exif.AssetData;
import dialogs.FormFieldKeys;
import net.quaritor.snap.model.multiformdata.AdditionalAssetInfo;
import net.quaritor.snap.model.multiformdata.AdditionalAssetsInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;

public class FormDataMapper {
    /**
     * Used only by toMetadata and fromMapList to parse JSON text into model objects.
     */
    private final GsonHelper gsonHelper;

    @Inject
    public FormDataMapper(final GsonHelper gsonHelper) {
        this.gsonHelper = gsonHelper;
    }

    /**
     * Only the caption is carried over, so each result is a one-entry map.
     */
    private Map<String, Object> toAdditionalAssetMap(AdditionalAssetInfo additionalAssetInfo) {
        Map<String, Object> assetInfoMap = new HashMap<>();
        assetInfoMap.put(FormFieldKeys.AssetFieldKey.ASSET_CAPTION.toString(), additionalAssetInfo.getAssetCaption());
        return assetInfoMap;
    }

    /**
     * Four fixed keys; getter values are stored as they are, and a null value is kept because
     * HashMap accepts nulls.
     */
    private Map<String, Object> toWidgetDataMap(WidgetData widgetData) {
        Map<String, Object> widgetDataMap = new HashMap<>();
        widgetDataMap.put(FormFieldKeys.WidgetFieldKey.DATA_TYPE.toString(), widgetData.getWidgetDataType());
        widgetDataMap.put(FormFieldKeys.WidgetFieldKey.DATA_GENY_ID.toString(), widgetData.getWidgetDataGenyId());
        widgetDataMap.put(FormFieldKeys.WidgetFieldKey.VALUE.toString(), widgetData.getWidgetValue());
        widgetDataMap.put(FormFieldKeys.WidgetFieldKey.WIDGET_TYPE.toString(), widgetData.getWidgetType());
        return widgetDataMap;
    }

    /**
     * Keys are the asset URLs of the source map, and each value becomes the one-entry caption map.
     * For example, two URLs give a map of two entries, each holding one caption; an empty source
     * gives an empty map. ConcurrentHashMap rejects null keys, so a null URL key makes put throw
     * NullPointerException.
     */
    public Map<String, Object> toAdditionalAssetsMap(AdditionalAssetsInfo additionalAssetsInfo) {
        final HashMap<String, AdditionalAssetInfo> assetInfoMap = additionalAssetsInfo.getAssetInfoMap();

        Map<String, Object> finalAssetInfoMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, AdditionalAssetInfo> entry : assetInfoMap.entrySet()) {
            String assetUrl = entry.getKey();
            AdditionalAssetInfo assetInfo = entry.getValue();
            Map<String, Object> assetInfoDetailsMap = toAdditionalAssetMap(assetInfo);
            finalAssetInfoMap.put(assetUrl, assetInfoDetailsMap);
        }
        return finalAssetInfoMap;
    }

    /**
     * Each asset getter is copied under its AssetFieldKey name in a new HashMap; null values are
     * stored as null.
     */
    public Map<String, Object> toAssetMap(AssetData assetData) {
        Map<String, Object> assetMap = new HashMap<>();
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_ID.toString(), assetData.getAssetId());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_NAME.toString(), assetData.getAssetName());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_PATH.toString(), assetData.getAssetPath());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_TYPE.toString(), assetData.getAssetType());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_TAG.toString(), assetData.getAssetTag());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_DESCRIPTION.toString(), assetData.getAssetDescription());
        assetMap.put(FormFieldKeys.AssetFieldKey.DURATION.toString(), assetData.getDuration());
        assetMap.put(FormFieldKeys.AssetFieldKey.DURATION.toString(), assetData.getDuration());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_EXTENSION.toString(), assetData.getAssetExtension());
        assetMap.put(FormFieldKeys.AssetFieldKey.ASSET_SIZE.toString(), assetData.getAssetSize());
        assetMap.put(FormFieldKeys.AssetFieldKey.STATE.toString(), assetData.getState());

        return assetMap;
    }

    /**
     * The app id is stored as text by String.valueOf, so an id of 42 becomes "42"; the other
     * values keep their own types. Keys come from both AppFieldKey and MetadataFieldKey.
     */
    public Map<String, Object> toMetadataMap(AppMetadata appMetadata) {
        Map<String, Object> metadataMap = new HashMap<>();
    metadataMap.put(FormFieldKeys.AppFieldKey.APP_ID.toString(),String.valueOf(appMetadata.getAppId()));
        metadataMap.put(FormFieldKeys.MetadataFieldKey.CREATED_BY.toString(), appMetadata.getCreatedBy());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.CREATED_ON.toString(), appMetadata.getCreatedOn());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.MODIFIED_BY.toString(), appMetadata.getModifiedBy());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.MODIFIED_ON.toString(), appMetadata.getModifiedOn());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.RECORD_ID.toString(), appMetadata.getRecordId());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.TENANT_ID.toString(), appMetadata.getTenantId());
        metadataMap.put(FormFieldKeys.AppFieldKey.VERSION.toString(), appMetadata.getVersion());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.PARENT_ID.toString(), appMetadata.getParentId());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.DELETE_MARKER.toString(), appMetadata.getDeleteMarker());
        metadataMap.put(FormFieldKeys.MetadataFieldKey.FORM_DATA_GENY_ID.toString(), appMetadata.getFormDataGenyId());
        return metadataMap;
    }

    /**
     * Keeps the input order, one map per widget built by toWidgetDataMap; an empty list gives an
     * empty list.
     */
    public ArrayList<Object> toWidgetDataList(List<WidgetData> widgetDataList) {
        ArrayList<Object> widgetDataArrayList = new ArrayList<>();

        for (WidgetData widgetData: widgetDataList) {
            widgetDataArrayList.add(toWidgetDataMap(widgetData));
        }

        return widgetDataArrayList;
    }

    /**
     * Goes map to org.json JSONObject to JSON string, so the map keys reach GsonHelper unchanged
     * as JSON field names.
     */
    public AppMetadata toMetadata(Map<String, Object> metadataMap) {
        JSONObject jObject = new JSONObject(metadataMap);
        String strValue = jObject.toString();
        return gsonHelper.fromJson(strValue, AppMetadata.class);
    }

    /**
     * Raw maps are written out with a default Gson and read back as WidgetData objects through
     * GsonHelper.
     */
    public List<WidgetData> fromMapList(List<Map> listWidgetDataMap) {
        Gson gson = new GsonBuilder().create();
        String json=gson.toJson(listWidgetDataMap);
        // The anonymous TypeToken subclass keeps the List<WidgetData> element type at run time,
        // which a plain List.class would lose.
        Type type = new TypeToken<List<WidgetData>>() {}.getType();
        return (List) gsonHelper.fromJsonToType(json,type);

    }
}

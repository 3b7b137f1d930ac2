package contract;

import appmodel.AppData;
import exceptions.DatabaseException;

/**
 * Reads a definition a web app's package ships in one of its data sets (for example its list
 * views: ListViewMetadataProvider), by control or section id.
 *
 * @param <T> the model of one control
 */
public interface ContractProvider<T> {

    void clearCache(String deviceId, int appId, String environmentId);

    String getContractDefinition(String deviceId, int appId, AppData appData) throws DatabaseException;

    String getRelatedControls(String deviceId, int appId, AppData appData, String relatedForm) throws DatabaseException;

    T getControl(String deviceId, int appId, String environmentId, AppData appData, String fieldId) throws DatabaseException;

    T getSectionControl(String deviceId, int appId, AppData appData, String sectionId) throws DatabaseException;

    /** The list view a widget shows, by the widget's data id. */
    default T getListViewMetadata(String deviceId, int appId, String environmentId, AppData appData, String widgetDataGenyId)
            throws DatabaseException {
        return getControl(deviceId, appId, environmentId, appData, widgetDataGenyId);
    }
}

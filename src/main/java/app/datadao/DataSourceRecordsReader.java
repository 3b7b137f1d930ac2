/*
 * Reads rows from a data source's table through DaoProvider's DAOs. Each read first loads that
 * source's header-to-column mapping from the mapping DAO, then hands it to the data-source DAO
 * along with the table name or filter. Each public method delegates to a private twin that reruns
 * the whole read once, with retry off, when SnapUtils flags a DatabaseException as a
 * connection-pool error.
 */
package app.datadao;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.snap.module.cordova.datasource.DataSourceFilter;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import org.json.JSONArray;

import exceptions.DatabaseException;
import app.datasource.provider.DaoProvider;

public class DataSourceRecordsReader {

    /**
     * Passed with a device id to DaoProvider on every read; this class holds no DAO.
     */
    private final Context context;

    @Inject
    public DataSourceRecordsReader(Context context) {
        this.context = context;
    }

    /**
     * @param deviceId id of the device whose database is read
     * @return all records from a particular table
     */
    public JSONArray getAllRecords(final String deviceId, final String fileName, final String mappingTableName) {
        // fileName names the row table read by the data-source DAO, while mappingTableName keys
        // the mapping lookup; they are separate arguments, and neither is derived from the other
        // here.
        return getAllRecords(deviceId, fileName, mappingTableName, true);
    }

    private JSONArray getAllRecords(final String deviceId, final String fileName, final String mappingTableName,
                                    final boolean retryOnPoolError) {
        try {
            // The data-source DAO is fetched first, then the mapping is loaded, then the read
            // runs; a DatabaseException from the mapping lookup lands in the same catch as one
            // from the read.
            return DaoProvider.getDataSourceDao(context, deviceId)
                    .getAllRecords(fileName, DaoProvider.getMappingDao(context, deviceId).getDataSourceMapping(mappingTableName));
        } catch (DatabaseException e) {
            Logger.logException("[DataSourceDaoHelper] [getAllRecords] ", e);
            // On a connection-pool error, the whole call runs once more. Any other
            // DatabaseException gives an empty array, which looks the same as a table with no
            // rows.
            if (retryOnPoolError && SnapUtils.isConnectionPoolError(e)) {
                Logger.logError("[DataSourceDaoHelper] [getAllRecords] calling getAllRecords again");
                return getAllRecords(deviceId, fileName, mappingTableName, false);
            }
            return new JSONArray();
        }
    }

    /**
     * @param dataSourceFilter object having all filter values
     * @return filtered records from a particular table
     */
    public JSONArray getFilteredRecords(DataSourceFilter dataSourceFilter) {
        return getFilteredRecords(dataSourceFilter, true);
    }

    private JSONArray getFilteredRecords(DataSourceFilter dataSourceFilter, boolean retryOnPoolError) {
        try {
            // Both the device id and the data-source id come from the filter, and the mapping is
            // loaded by the data-source id. Only DatabaseException is caught, so a null filter or
            // any other exception propagates to the caller.
            return DaoProvider.getDataSourceDao(context,
                    dataSourceFilter.getDeviceId()).getFilteredRecords(dataSourceFilter, DaoProvider.getMappingDao
                    (context, dataSourceFilter.getDeviceId()).getDataSourceMapping(dataSourceFilter.getDataSourceId
                            ()));
        } catch (DatabaseException e) {
            Logger.logException("[DataSourceDaoHelper] [getFilteredRecords] ", e);
            if (retryOnPoolError && SnapUtils.isConnectionPoolError(e)) {
                Logger.logError("[DataSourceDaoHelper] [getFilteredRecords] calling " +
                        "getFilteredRecords again");
                return getFilteredRecords(dataSourceFilter, false);
            }
            // A DatabaseException that does not lead to a retry ends as an empty array, so the
            // return value alone cannot show whether the read failed.
            return new JSONArray();
        }
    }

    /**
     * @param dataSourceFilter object having all filter values
     * @return selected record from a particular table
     */
    public JSONArray getSelectedRecord(DataSourceFilter dataSourceFilter) {
        return getSelectedRecord(dataSourceFilter, true);
    }

    private JSONArray getSelectedRecord(DataSourceFilter dataSourceFilter, boolean retryOnPoolError) {
        try {
            // Follows the same flow as getFilteredRecords but calls getSelectedRecord on the
            // data-source DAO; the result is still a JSONArray, and it is empty on failure.
            return DaoProvider.getDataSourceDao(context,
                    dataSourceFilter.getDeviceId()).getSelectedRecord(dataSourceFilter, DaoProvider
                    .getMappingDao(context, dataSourceFilter.getDeviceId())
                    .getDataSourceMapping(dataSourceFilter.getDataSourceId()));
        } catch (DatabaseException e) {
            Logger.logException("[DataSourceDaoHelper] [getSelectedRecord] ", e);
            if (retryOnPoolError && SnapUtils.isConnectionPoolError(e)) {
                Logger.logError("[DataSourceDaoHelper] [getSelectedRecord] calling " +
                        "getSelectedRecord again");
                return getSelectedRecord(dataSourceFilter, false);
            }
            return new JSONArray();
        }
    }

    /**
     * @param dataSourceFilter object having all filter values
     * @return selected records from a particular table
     */
    public JSONArray getSelectedRecords(DataSourceFilter dataSourceFilter) {
        return getSelectedRecords(dataSourceFilter, true);
    }

    private JSONArray getSelectedRecords(DataSourceFilter dataSourceFilter, boolean retryOnPoolError) {
        try {
            // Same flow again, using getSelectedRecords; the retry, if taken, repeats both the
            // mapping lookup and the read.
            return DaoProvider.getDataSourceDao(context,
                    dataSourceFilter.getDeviceId()).getSelectedRecords(dataSourceFilter,
                    DaoProvider.getMappingDao(context, dataSourceFilter.getDeviceId())
                            .getDataSourceMapping(dataSourceFilter.getDataSourceId()));
        } catch (DatabaseException e) {
            Logger.logException("[DataSourceDaoHelper] [getSelectedRecords] ", e);
            if (retryOnPoolError && SnapUtils.isConnectionPoolError(e)) {
                Logger.logError("[DataSourceDaoHelper] [getSelectedRecords] calling " +
                        "getSelectedRecords again");
                return getSelectedRecords(dataSourceFilter, false);
            }
            return new JSONArray();
        }
    }
}

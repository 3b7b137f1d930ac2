/*
 * Builds the per-device database file name and folder and hands out DAOs opened on that file.
 * Every getter runs prepare first, which creates the data-source master and mapping tables, so
 * each DAO it returns works on a database where both tables have been set up.
 */
package app.datasource.provider;

import android.content.Context;

import app.data.AppAssetDao;
import app.datasource.dao.DataSourceDao;
import app.datasource.dao.DataSourceMappingDao;
import app.datasource.dao.DataSourceMasterDao;
import database.BaseDao;

/**
 * Hands out the DAOs of a device's data database, a file per device in the app's database folder.
 * The data-source master and mapping tables are created when missing.
 */
public final class DaoProvider {

    private DaoProvider() {
    }

    public static String getDatabasePath(Context context) {
        // Asks for a database file named data only to take its parent, the app's database folder.
        return context.getDatabasePath("data").getParent();
    }

    public static String getDatabaseName(String deviceId) {
        // For example, device id d1 gives AppData_d1.db, and every DAO for d1 opens this same
        // file.
        return "AppData_" + deviceId + ".db";
    }

    /** Name of the table that holds an app's records for one environment. */
    public static String getCombinedAppId(String appId, String envId) {
        // Passes the environment id on as the suffix, so app 12 in environment prod gives
        // App_12_prod.
        return getTableName(appId, envId);
    }

    public static String getTableName(String appId, String suffix) {
        return "App_" + appId + "_" + suffix;
    }

    public static BaseDao getBaseDao(Context context, String deviceId) {
        prepare(context, deviceId);
        return new BaseDao(context, getDatabasePath(context), getDatabaseName(deviceId), deviceId);
    }

    public static AppAssetDao getAppAssetDao(Context context, String deviceId) {
        prepare(context, deviceId);
        return new AppAssetDao(context, getDatabasePath(context), getDatabaseName(deviceId), deviceId);
    }

    public static DataSourceDao getDataSourceDao(Context context, String deviceId) {
        prepare(context, deviceId);
        return new DataSourceDao(context, getDatabasePath(context), getDatabaseName(deviceId), deviceId);
    }

    public static DataSourceMappingDao getMappingDao(Context context, String deviceId) {
        prepare(context, deviceId);
        return new DataSourceMappingDao(context, getDatabasePath(context), getDatabaseName(deviceId), deviceId);
    }

    public static DataSourceMasterDao getMasterDao(Context context, String deviceId) {
        prepare(context, deviceId);
        return new DataSourceMasterDao(context, getDatabasePath(context), getDatabaseName(deviceId), deviceId);
    }

    /**
     * Runs on every DAO request, so both createTable calls repeat each time, with the master table
     * before the mapping table.
     */
    private static void prepare(Context context, String deviceId) {
        String path = getDatabasePath(context), name = getDatabaseName(deviceId);
        new DataSourceMasterDao(context, path, name, deviceId).createTable();
        new DataSourceMappingDao(context, path, name, deviceId).createTable();
    }
}

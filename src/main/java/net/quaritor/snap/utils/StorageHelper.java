/*
 * Builds the on-device paths under the app's files folder, in Snap, for tenants, apps,
 * environments, downloads, fonts, icons, logs and cached data. It also reads, copies and deletes
 * files there. Most tenant paths start from an integer "tenantId" read from a preferences file
 * named by the device or tenant string. That read returns -1 when the key is absent, so the path
 * then has a "-1" folder. App file paths are built in layers, tenant apps folder, then app, then
 * environment, and the named file goes on the end. The log-folder helpers work with LogFileWriter:
 * they list the log files, sort them by date, and keep the newest three.
 */
package net.quaritor.snap.utils;

import android.content.Context;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;

public class StorageHelper {

    /**
     * The leading and trailing slashes let these folder names sit straight between a device id and
     * a following id or file name without another separator.
     */
    private static final String appsDirectoryName = "/Apps/";
    private static final String downloadsDirectoryName = "/Downloads/";
    private static final String tenantIconDirectoryName = "/tenantIcon/";
    private static final String fontsDirectoryName = "/fonts/";
    /**
     * These start with a slash and are added to the environment folder, which already ends with a
     * separator.
     */
    public static final String portraitScreenshotPath = "/Screenshot/portrait_screenshot.jpeg";
    public static final String landscapeScreenshotPath = "/Screenshot/landscape_screenshot.jpeg";
    public static final String logoPath = "/RoundedLogo/logo.jpeg";
    public static final String bigLogoPath = "/RoundedLogo/big_logo.jpeg";
    private static final String appConfigFileName = "appconfig.json";
    private static final String lockdownAppSchemaFileName = "lockdownappschema.json";
    private static final String xsightTopicsFileName = "xsight-topics.json";
    private static final String dependencyFileName = "dependency.json";
    private static final char extensionSeparator = '.';
    /**
     * Five characters long. deleteFilePath relies on that when it strips the prefix with
     * substring(5).
     */
    private static final String filePrefix = "file:";
    private static final String logsDirectoryName = "EXAMPLE_LOGS";
    private static final String globalAssetsDirectoryName = "global_assets";
    private static final String portraitSuffix = "_portrait";
    private static final String landscapeSuffix = "_landscape";
    private static final char underscoreChar = '_';
    private static final String assetsDirectoryName = "assets";
    private static final String themeDirectoryName = "theme";
    private final Context appContext;

    @Inject
    public StorageHelper(Context context) {
        this.appContext = context;
    }

    /**
     * Has no trailing separator, so the zip-path builders add File.separator before the file name.
     */
    private String getDownloadDirectory(String tenantId) {
        return getRootDirectory()
                + File.separator + downloadsDirectoryName + tenantId;
    }

    private String getRootDirectory() {
        return getSnapDirectory();
    }

    /**
     * Returns a sorted copy and leaves the caller's list unchanged. Each name is compared by the
     * date that DateFormat can parse from its start using the yyyy-MM-dd pattern.
     */
    public static List<String> sortByDate(List<String> debugFilesList) {
        List<String> fileNamesList = new ArrayList<>();
        fileNamesList.addAll(debugFilesList);
        Collections.sort(fileNamesList, new Comparator<String>() {
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            @Override
            public int compare(String str1, String str2) {
                try {
                    return dateFormat.parse(str1).compareTo(dateFormat.parse(str2));
                } catch (ParseException ex) {
                    // A name that cannot be parsed as a date stops the whole sort with an
                    // IllegalArgumentException that wraps the ParseException.
                    throw new IllegalArgumentException(ex);
                }
            }
        });
        return fileNamesList;
    }

    /**
     * Each line read gets a '\n' after it, the last line included, so a non-empty file comes back
     * ending in a newline, and an empty stream gives "". The reader is closed here only after a
     * full read.
     */
    private static String convertStreamToString(InputStream is) throws DatabaseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Logger.logException("[StorageHelper][convertStreamToString] ", e);
            throw new DatabaseException(e, AppDataErrorCode.IO_EXCEPTION);
        }

        return sb.toString();
    }

    /**
     * Copies in 1024-byte blocks until read returns -1. It does not close either stream, so
     * callers close them in their finally blocks.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = (in.read(buffer))) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * A missing file is skipped without logging. Otherwise the delete result is only logged, not
     * returned.
     */
    private static void deleteFile(String file) {
        File fileDeleted = new File(file);
        if (fileDeleted.exists()) {
            boolean result = fileDeleted.delete();
            Logger.logDebug("[StorageHelper][deleteFile] deletion result : " + result + ", deleting file : " + fileDeleted.getPath());
        }
    }

    /**
     * The tenantId argument names the preferences file that holds the integer "tenantId". Example:
     * a value of 7 for "t1" gives files/Snap/7/t1/appsdata.
     */
    private String getAppsDataPath(String tenantId)
    {
        int tenant = PreferenceUtils.getPreferences(appContext, tenantId).getInt("tenantId", -1);
        return getSnapDirectory() + File.separator
                + tenant + File.separator + tenantId
                + File.separator + "appsdata";
    }

    public String getPortraitScreenshotPath(String tenantId, int appID, String environmentID) {
        return getAppEnvironmentDirectory(tenantId, appID, environmentID) + portraitScreenshotPath;
    }

    public String getAppDirectory(String tenantId, int appId) {
        return getTenantAppsDirectory(tenantId) + appId + File.separator;
    }

    public String getLogoPath(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId) + logoPath;
    }

    String getAppZipFile(String tenantId, int appId, String environmentId) {
        return getDownloadDirectory(tenantId)
                + File.separator + appId + underscoreChar + environmentId + ".zip";
    }

    /**
     * Example: deviceId "d1" whose preferences hold tenantId 7 gives files/Snap/7/d1/Apps/. With
     * no stored tenantId the path becomes files/Snap/-1/d1/Apps/.
     */
    public String getTenantAppsDirectory(String deviceId) {
        int tenantId = PreferenceUtils.getPreferences(appContext, deviceId).getInt("tenantId", -1);
        return getSnapDirectory() + File.separator + tenantId + File.separator + deviceId + appsDirectoryName;
    }

    public String getBigLogoPath(String tenantId, int appID, String environmentID) {
        return getAppEnvironmentDirectory(tenantId, appID, environmentID) + bigLogoPath;
    }

    /**
     * Creates the folder when it is missing, and ignores the mkdirs result. The returned path ends
     * with a separator.
     */
    public String getNativeAppIconDirectory() {
        String absPath = (appContext.getApplicationContext().getCacheDir().getAbsolutePath());
        String name = absPath + File.separator + "NativeAppIcon";
        File file = new File(name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Lives under the cache folder and not under Snap, so deleteCacheDirectory clears it by device
     * id. The folders are created when missing.
     */
    public String getAppCacheDirectory(String deviceID, int appID, String environmentID) {
        String absPath = (appContext.getApplicationContext().getCacheDir().getAbsolutePath());
        String name = absPath + File.separator + deviceID +
                File.separator + appID + File.separator + environmentID;

        File file = new File(name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    public String getDebugFolderPath() {
        return getSnapDirectory()
                + File.separator + "debugFolder";
    }

    /**
     * LogFileWriter writes the daily files into this folder. listLogFiles and deleteOldLogs read
     * from the same folder.
     */
    public File getLogsDirectory() {
        return new File(getSnapDirectory(), logsDirectoryName);
    }

    public String getFontPath(String deviceId, String fontData) {
        return getFontsDirectory(deviceId) + fontData;
    }

    /**
     * Same tenant lookup as getFontsDirectory, with the font id folder and a relative file path
     * added after it.
     */
    public String getFontFilePath(String deviceId, String fontId, String filePath) {
        int tenantId = PreferenceUtils.getPreferences(appContext, deviceId).getInt("tenantId", -1);
        return getSnapDirectory() + File.separator + tenantId
                + File.separator + deviceId + fontsDirectoryName + fontId + File.separator + filePath;
    }

    public String getFontsDirectory(String deviceId) {
        int tenantId = PreferenceUtils.getPreferences(appContext, deviceId).getInt("tenantId", -1);
        return getSnapDirectory() + File.separator + tenantId + File.separator + deviceId + fontsDirectoryName;
    }

    public String getFormModelPath(String deviceId, int appId, String environmentId) {
        return getTenantAppsDirectory(deviceId) + appId + File.separator + environmentId
                + File.separator + assetsDirectoryName + File.separator + "appdata"
                + File.separator + "formmodel.json";

    }

    public String getGlobalAssetsDirectory() {
        return getSnapDirectory()
                + File.separator + globalAssetsDirectoryName;
    }

    public String getFileUri(String tenantId, int appId, String environmentId, String fileName, String subPath) {
        return "file://"
                + getAppEnvironmentDirectory(tenantId, appId, environmentId) + subPath
                + File.separator + fileName;
    }

    /**
     * All storage paths shown here build on this folder inside the app's private files folder.
     */
    public String getSnapDirectory() {
        return appContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/Snap";
    }

    /** Where the camera plugin keeps the pictures it takes (Snap/Images). */
    public String getImagesPath() {
        return getSnapDirectory() + File.separator + "Images";
    }

    public String getLockdownAppSchemaPath(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId) + lockdownAppSchemaFileName;
    }

    public String getAppsRootDirectory() {
        return getSnapDirectory() + appsDirectoryName;
    }

    /**
     * Splits the file name at its first '.', so "shot.jpeg" becomes "shot_portrait.jpeg" when
     * height is 1920 and width is 1080. Equal sides count as landscape. A name with several dots,
     * such as "a.b.jpeg", gives "a_portrait.b.jpeg".
     */
    public String getOrientedFilePath(int screenHeight, int screenWidth, String imagePath) {
        File screenshotFile = new File(imagePath);
        String parentPath = screenshotFile.getParent();
        String fileName = screenshotFile.getName();

        // The name must contain a '.'. If indexOf returns -1, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int position = fileName.indexOf(extensionSeparator);
        String name = fileName.substring(0, position);
        String extension = fileName.substring(position, fileName.length());
        name = (screenHeight > screenWidth) ? name + portraitSuffix : name + landscapeSuffix;

        return parentPath + File.separator + name + extension;
    }

    /**
     * Errors are logged and then turned into DatabaseException: a missing file uses
     * FILE_NOT_FOUND_EXCEPTION, and other I/O errors use IO_EXCEPTION.
     */
    public String readFileAsString(String filePath) throws DatabaseException {
        File formModelFile = new File(filePath);
        InputStream is;
        String modelJson = null;
        try {
            is = new FileInputStream(formModelFile);
            modelJson = convertStreamToString(is);
            is.close();
        } catch (FileNotFoundException e) {
            Logger.logException("[StorageHelper][getStringFromFile] ", e);
            throw new DatabaseException(e, AppDataErrorCode.FILE_NOT_FOUND_EXCEPTION);
        } catch (IOException e) {
            Logger.logException("[StorageHelper][getStringFromFile] ", e);
            throw new DatabaseException(e, AppDataErrorCode.IO_EXCEPTION);
        } catch (DatabaseException e) {
            // Lets the IO_EXCEPTION from convertStreamToString pass through unchanged, instead of
            // wrapping it a second time.
            throw e;
        }

        return modelJson;

    }

    public String getTenantIconDirectory(String deviceId) {
        int tenantId = PreferenceUtils.getPreferences(appContext, deviceId).getInt("tenantId", -1);
        return getSnapDirectory() + File.separator + tenantId + File.separator + deviceId + tenantIconDirectoryName;
    }

    public String getThemeDirectory(String deviceId, int appId, String environmentId) {
        return getTenantAppsDirectory(deviceId) + appId
                + File.separator + environmentId + File.separator + assetsDirectoryName + File.separator + themeDirectoryName;
    }

    public String getXsightTopicsPath(String deviceId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(deviceId, appId, environmentId) + xsightTopicsFileName;
    }

    /**
     * The asset name is resolved by the platform's asset manager. Any IOException from opening or
     * copying goes to the caller after the finally block closes both streams.
     */
    public void copyAsset(String filename, String file_out) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = appContext.getAssets().open(filename);
            out = new FileOutputStream(file_out);
            copyStream(in, out);
        } finally {
            if (in != null)
                in.close();
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    public boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * True only when both folders that createDirectories makes already exist.
     */
    public boolean areDirectoriesPresent() {
        File root = new File(getRootDirectory());

        File globalAssets = new File(getGlobalAssetsDirectory());

        return root.exists() && globalAssets.exists();
    }

    /**
     * Copies the bytes into newFilePath and does not remove oldFile. It returns true once the copy
     * finishes. An error while closing the streams is logged in finally and does not change that
     * return value.
     */
    public boolean moveFile(File oldFile, String newFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFilePath);
            copyStream(in, out);
            return true;
        } catch (IOException i) {
            Logger.logException("[StorageHelper][copyFile] " + "Failed to move file from: " + oldFile.getAbsolutePath()
                    + " to: " + newFilePath, i);
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException io) {
                Logger.logException("[StorageHelper][copyFile] Error while closing input & output stream ", io);
            }
        }
    }

    /**
     * Does nothing when the path already exists. Otherwise the mkdirs result is only logged.
     */
    public void createDirectory(String path) {
        File dir = new File(path);

        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            Logger.logDebug("[StorageHelper][createDirectory] creating directory : " + dir.getPath() + ", result : " + result);
        }
    }

    public void createDirectories() {
        createDirectory(getRootDirectory());
        createDirectory(getGlobalAssetsDirectory());
    }

    public void deleteAppsData(String tenantId) {
        deleteDirectory(getAppsDataPath(tenantId));
    }

    void deleteAppsDirectory(String tenantId) {
        deleteDirectory(getTenantAppsDirectory(tenantId));
    }

    /**
     * The tenantId argument is not used. Only the device's folder under the cache folder is
     * removed.
     */
    public void deleteCacheDirectory(int tenantId, String deviceId) {
        deleteDirectory(appContext.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + deviceId);
    }

    public void deleteTenantDirectory(int tenantHash, String tenantid) {
        deleteDirectory(getSnapDirectory() + File.separator + tenantHash + File.separator + tenantid);
        deleteDirectory(getSnapDirectory() + "/" + tenantHash + "/" + tenantid);
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that still has entries. Only the
     * result of the top-level delete is returned, so a failure on a child shows up as false for
     * the parent. A path that does not exist also returns false.
     */
    public boolean deleteDirectory(String filePath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();

            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    deleteDirectory(children[i].getAbsolutePath());
                }
            }
        }
        boolean result = file.delete();
        Logger.logDebug("[StorageHelper][deleteDirectory] deleting directory : " + file.getPath() + ", result : " + result);
        return result;
    }

    void deleteDownloadDirectory(String tenantID) {
        deleteDirectory(getDownloadDirectory(tenantID));
    }

    /**
     * A "file:" path has its five prefix characters removed before deletion, so "file:/data/x"
     * deletes "/data/x".
     */
    public void deleteFilePath(String filePath) {
        if (filePath.startsWith(filePrefix))
            deleteFile(filePath.substring(5));
        else
            deleteFile(filePath);
    }

    /**
     * Keeps the three files that sort last and deletes the ones before them. Example: with five
     * files, cleanUPLimit is 2, so the first two in sorted order are deleted. With three files or
     * fewer nothing is deleted.
     */
    void deleteOldLogs() {
        List<String> files = listLogFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        files = sortByDate(files);
        int noOfLogs = 3;
        int size = files.size();
        if (size > noOfLogs) {
            int cleanUPLimit = size - noOfLogs;
            int i = 0;
            for (String f : files) {
                if (i == cleanUPLimit) {
                    return;
                }
                // getLogsDirectory() is a File, and string concatenation uses its path text here.
                deleteFile(getLogsDirectory() + "/" + f);
                i++;
            }
        }
    }

    public void deletePreferences(String tenantID) {
        // Works out the shared preferences XML file from the files folder's parent. It goes
        // through deleteFilePath, so a missing file is skipped without an error.
        deleteFilePath(appContext.getFilesDir().getParent() + "/shared_prefs/" + tenantID + ".xml");
    }

    /**
     * Returns null, not an empty list, when the folder is missing, cannot be listed or has no
     * entries. Callers must check for null, as deleteOldLogs does.
     */
    public List<String> listLogFiles() {
        File dir = getLogsDirectory();
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> fileNames = new ArrayList<>();
        for (File f : files) {
            fileNames.add(f.getName());
        }
        return fileNames;
    }

    /**
     * Takes the tenant hash directly instead of reading it from preferences. Creates the folder
     * when it is missing. The result has no trailing separator, unlike getAppEnvironmentDirectory.
     */
    public String getAppDataDirectory(String tenantHash, String tenantid, String appID, String environmentID) {
        String path = getSnapDirectory() + File.separator + tenantHash + File.separator + tenantid +
                File.separator + "appsdata" + File.separator + appID + File.separator + environmentID;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getAppDataPath(String deviceId, String appId) {
        return getAppsDataPath(deviceId)
                + File.separator + appId;
    }

    public String getAppConfigPath(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId) + appConfigFileName;
    }

    /** The installed app's details (its appconfig.json, an AppDetailInfo) as text. */
    public String readAppDetailsFile(String tenantId, int appId, String environmentId) throws DatabaseException {
        return readFileAsString(getAppConfigPath(tenantId, appId, environmentId));
    }

    /**
     * Ends with a separator, so the file-name constants and sub-paths in the methods around it are
     * added straight after it.
     */
    public String getAppEnvironmentDirectory(String tenantId, int appId, String environmentId) {
        return getTenantAppsDirectory(tenantId) + appId
                + File.separator + environmentId + File.separator;
    }

    /**
     * Example: appId 12 and environment "prod" give the Downloads folder for the tenant followed
     * by 12_prod.zip.
     */
    public String getAppZipPath(String tenantId, int appId, String environmentId) {
        return getDownloadDirectory(tenantId)
                + File.separator + appId + underscoreChar + environmentId + ".zip";
    }

    public String getDependencyPath(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId) + dependencyFileName;
    }

    public String getAppFilePath(String tenantId, int appId, String environmentId, String fileName, String subPath) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId) + subPath
                + File.separator + fileName;
    }

    /** An icon file of an installed app, in the given folder of the app (none when folder is empty). */
    public String getIconAbsolutePath(String tenantId, int appId, String environmentId, String folder, String fileName) {
        String directory = getAppEnvironmentDirectory(tenantId, appId, environmentId);
        // A null or empty folder leaves the icon directly in the environment folder.
        if (folder != null && !folder.isEmpty()) {
            directory = directory + File.separator + folder;
        }
        return directory + File.separator + fileName;
    }

    /** The installed app's folder, ending with a separator so a file name can follow. */
    public String getAppDirectoryPath(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId);
    }

    public String getAppFilesDirectory(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId);
    }

    /** The folder the tenant's logo is kept in. */
    public String getTenantLogoPath(String deviceId) {
        return getTenantIconDirectory(deviceId);
    }

    public String getLandscapeScreenshotPath(String tenantId, int appId, String environmentId) {
        return getAppEnvironmentDirectory(tenantId, appId, environmentId) + landscapeScreenshotPath;
    }
}

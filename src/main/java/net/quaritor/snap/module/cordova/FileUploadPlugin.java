/*
 * Lets a Cordova web page pick a file, check it against caller-supplied extension lists and a size
 * limit, and get back its name, extension, formatted size, target path and base64 data URL;
 * accepted files are also copied into per-app storage on a background thread. It also starts
 * downloads of a URL into the public Downloads folder through the system DownloadManager. execute
 * stores the callback and arguments in fields, uploadFile opens the document picker, and
 * onActivityResult later reads those same fields to answer, so only the latest request is
 * answered. A download-complete receiver is registered on initialize and resume and removed on
 * pause and destroy; for a failed download whose reason is 404 it shows a dialog.
 */
package net.quaritor.snap.module.cordova;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DownloadResult;
import net.quaritor.snap.model.FileDownloadInfo;
import net.quaritor.snap.module.appsyncmanager.DownloadListener2;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.ContentUriHelper;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.StorageHelper;

import org.apache.commons.io.IOUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FileUploadPlugin.
 */
public class FileUploadPlugin extends CordovaPlugin {

    /**
     * Filled by the injector in initialize; the download receiver uses it to show the 404 dialog.
     */
    @Inject
    private DialogHelper dialogHelper;
    /**
     * Set when a download is enqueued; the receiver ignores completion events while it is still
     * null.
     */
    private DownloadManager manager;
    private BroadcastReceiver broadcastReceiver;
    private final String ACTION_UPLOAD_FILE = "uploadFile";
    private final String ACTION_DOWNLOADS3_FILE = "downloadS3File";
    /**
     * Integer codes 0 to 4 below are what the web side receives through callbackContext.error or
     * as validation results; CODE_OK is never sent, it only selects the copy path.
     */
    private final int CODE_FILE_BROWSER_NOT_FOUND = 0;
    private final int CODE_UNKNOWN_ERROR = 1;
    private final int CODE_FILE_FORMAT_NOT_SUPPORTED = 2;
    private final int CODE_FILE_SIZE_EXCEED = 3;
    private final int CODE_OK = 4;
    private final int ONE_KB = 1024;
    private final int ZERO = 0;
    private final int MINUS_ONE = -1;
    private final String KEY_FILE_NAME = "name";
    private final String KEY_FILE_SIZE = "size";
    private final String KEY_FILE_EXTENSION = "extension";
    private final String KEY_FILE_PATH = "path";
    private final String KEY_FILE_EXISTS = "exists";
    private final String KEY_OVER_SIZE = "overSize";
    private final String KEY_WHITELIST = "whiteList";
    private final String KEY_BLACKLIST = "blackList";
    private final String KEY_MAX_SIZE = "maxFileSize";
    private final String KEY_CONTENT = "content";
    private final String KEY_UNIT = "unit";
    private final String VALUE_KB = "KB";
    private final String VALUE_MB = "MB";

    /**
     * Error codes sent when a permission is refused (20 or 21) or when the picker returns without
     * a result (23).
     */
    private final int PERMISSION_DENIED_ERROR = 20;
    private final int PERMISSION_PERMANENT_DENIED_ERROR = 21;
    private final int USER_CANCELLED = 23;

    /**
     * REQUEST_CODE_BROWSER tags the picker launch so onActivityResult can tell its result apart;
     * REQUEST_CODE_PERMISSION is the code after which a granted permission reopens the picker.
     */
    private final int REQUEST_CODE_PERMISSION = 200;
    private final int REQUEST_CODE_BROWSER = 300;

    private final String LOG_TAG = "FileUploadPlugin";
    private static final int CREATE_FILE_REQUEST_CODE = 119;
    /**
     * URL of the latest downloadS3File call, read later by dowloadFile and downLoadS3File.
     */
    private String downloadS3Url = "";

    /**
     * Callback and arguments of the most recent execute call; a newer call replaces them before an
     * older picker result arrives.
     */
    private CallbackContext callbackContext;
    private JSONArray args;

    @Inject
    private StorageHelper storageHelper;

    /**
     * Asks StorageHelper for the app files directory keyed by the hosting activity's app id,
     * tenant device id and environment id; the activity must be a CordovaBaseActivity or the cast
     * throws.
     */
    private String DirPath() {
        int appId = ((CordovaBaseActivity) cordova.getActivity()).getAppId();
        String tenantDeviceId = ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();
        String environmentId = ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId();
        return storageHelper.getAppFilesDirectory(tenantDeviceId, appId, environmentId);
    }

    private void dowloadFile(String s3DocumentName) {

        try {
            // Refuses names such as "../x" that would escape Downloads, reporting
            // CODE_UNKNOWN_ERROR without enqueuing anything.
            if (!isInsideDownloads(s3DocumentName)) {
                Logger.error(LOG_TAG + " [dowloadFile] file name resolves outside downloads folder: " + s3DocumentName);
                callbackContext.error(CODE_UNKNOWN_ERROR);
                return;
            }
            DownloadManager.Request request =
                    new DownloadManager.Request(Uri.parse(downloadS3Url));
            // The name is used both as notification title and as the file name inside the public
            // Downloads directory.
            request.setTitle(s3DocumentName);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    s3DocumentName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            // Kept in the field so the completion receiver can query the status of this download.
            manager = (DownloadManager) cordova.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            // Success means the download was enqueued, not that it finished; failures surface only
            // through the receiver.
            callbackContext.success();
        } catch (Exception e) {
            Logger.error(LOG_TAG + " [dowloadFile] not able to download file " + e);
            callbackContext.error(CODE_UNKNOWN_ERROR);
        }

    }

    /**
     * Resolves both paths canonically so ".." segments and links are collapsed before comparing.
     * Requiring the separator after the base rejects a sibling such as "Downloads2" and a name
     * resolving to the folder itself.
     */
    private boolean isInsideDownloads(String fileName) throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String basePath = base.getCanonicalPath();
        String targetPath = new File(base, fileName).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Runs on Cordova's thread pool and writes downloadS3Url to the path of the given URI through
     * NetworkHelper. It sends nothing back to the web side: success does nothing and failure is
     * only logged.
     */
    private void downLoadS3File(final Uri fileUri) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
                    fileDownloadInfo.setUrl(downloadS3Url);
                    fileDownloadInfo.setDownloadLocation(fileUri.getPath());
                    networkHelper.downloadFile(fileDownloadInfo, false, new DownloadListener2() {
                                @Override
                                public void onDownloadSuccess(DownloadResult downloadResult) {
                                }

                                @Override
                                public void onDownloadFailed(DownloadResult downloadResult) {
                                    Logger.debug("[FileUploadPlugin][downloadFile]onDownloadFailed NetworkFailureCode: " + downloadResult.getNetworkFailureCode());
                                }
                            });
                } catch (InterruptedException e) {
                    Logger.debug("[FileUploadPlugin][downloadFile]onDownloadFailed intterupted");
                }
            }
        });
    }

    @Inject
    private NetworkHelper networkHelper;

    /**
     * args[0] is the URL and args[1] the target file name; optString yields "" for a missing
     * entry. Results go through the callbackContext field that execute stores before calling here.
     */
    private void downloadS3File(JSONArray args, CallbackContext callbackContext) {
        this.downloadS3Url = args.optString(0);
        String s3DocumentName = args.optString(1);
        dowloadFile(s3DocumentName);
    }

    /**
     * Any unit other than "MB" (case-insensitive), including an empty one, is treated as KB.
     * Example: 5 with "mb" gives 5 × 1024 × 1024 = 5,242,880 bytes; 5 with "KB" gives 5,120.
     */
    private long fileSizeInBytes(int fileSize, String unit) {
        // convert the size given in MB or KB into bytes
        if (unit.equalsIgnoreCase(VALUE_MB))
            return fileSize * ONE_KB * ONE_KB;
        else
            return fileSize * ONE_KB;
    }

    /**
     * Reads the whole source into memory and returns "data:<type>;base64, <data>" (note the space
     * after the comma). Callers pass a MIME type as the second argument; a null type prints as
     * "null". On IOException the result is "".
     */
    private String fileToBas64(String contentUri, String fileExtension) {
        InputStream mediaInputStream = null;
        String result = "";

        try {
            // load mediaInputStream from source uri
            mediaInputStream = FileHelper.getInputStreamFromUriString(contentUri, cordova);

            // get input byteArray
            byte[] bytes = IOUtils.toByteArray(mediaInputStream);

            // encode byte array to base64
            String encodedString = Base64.encodeToString(bytes, Base64.NO_WRAP);

            // return encoded string
            result = String.format("data:%s;base64, %s", fileExtension, encodedString);
        } catch (IOException e) {
            Logger.error(LOG_TAG + " [fileToBas64] IOException  " + e);
        } finally {
            // close input stream
            if (mediaInputStream != null) {
                try {
                    mediaInputStream.close();
                } catch (IOException e) {
                    Logger.error(LOG_TAG + " [fileToBas64] IOException  " + e);
                }
            }
        }

        return result;
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and prints two decimals. Example:
     * 1,536 bytes is 1.5 KB, giving "1.50 KB"; exactly 1,024 bytes is not above 1 KB, so it prints
     * "1024.00 Bytes".
     */
    private String formatFileSize(long fileSize) {
        double fileSizeInKb = (double) fileSize / ONE_KB;
        double fileSizeInMb = fileSizeInKb / ONE_KB;
        double fileSizeInGb = fileSizeInMb / ONE_KB;
        double fileSizeInTb = fileSizeInGb / ONE_KB;
        NumberFormat formatter = new DecimalFormat("0.00");

        // return appropriate size
        if (fileSizeInTb > 1.0) {
            return formatter.format(fileSizeInTb).concat(" TB");
        } else if (fileSizeInGb > 1.0) {
            return formatter.format(fileSizeInGb).concat(" GB");
        } else if (fileSizeInMb > 1.0) {
            return formatter.format(fileSizeInMb).concat(" MB");
        } else if (fileSizeInKb > 1.0) {
            return formatter.format(fileSizeInKb).concat(" KB");
        } else {
            return formatter.format(fileSize).concat(" Bytes");
        }
    }

    /**
     * Lowercases each entry so list lookups match the lowercased extension used by validateFile.
     */
    private List<String> jsonArrayToStringArray(JSONArray array) {
        List<String> result = new ArrayList<String>();

        // loop through all items
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i).toLowerCase());
        }

        return result;
    }

    /**
     * Listens for DownloadManager completion broadcasts. The null check keeps it from registering
     * twice, and unregisterReceiver clears the field so a later call can register again.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // register receiver
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing id falls back to 0, which matches no download in the query below.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ZERO);
                    Logger.debug("[FileUploadPlugin][onReceive] downloadId: " + downloadId);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    if (manager == null) {
                        return;
                    }

                    // The filter narrows the result to this one download; only its first row is
                    // examined.
                    Cursor cursor = manager.query(query);
                    if (cursor == null) {
                        Logger.error("[FileUploadPlugin][onReceive] cursor is null");
                        return;
                    } else if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // For failed downloads COLUMN_REASON carries the HTTP status, so 404 means
                        // the server lacks the file; other reasons and successful downloads
                        // produce no dialog.
                        if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                            int reason = cursor.getInt(columnReason);
                            if (404 == reason) {
                                dialogHelper.showType2Dialog(cordova.getContext(),
                                        R.drawable.ic_file,
                                        cordova.getContext().getString(R.string.web_app_cant_access_asset_title),
                                        cordova.getContext().getString(R.string.web_app_cant_access_asset_message),
                                        cordova.getContext().getString(R.string.button_ok),
                                        0,
                                        null,
                                        0,
                                        DialogStyle.APP_LEVEL);
                                Logger.error("[FileUploadPlugin][onReceive] unable to download file: " + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)) + ", errorCode: " + reason);
                            }
                        }
                    }
                    // Closes the cursor whether or not a row was found; the null case has already
                    // returned.
                    cursor.close();
                }
            };
            // Android 13 (TIRAMISU) and later require an explicit export flag when registering a
            // receiver at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                webView.getContext().registerReceiver(broadcastReceiver, intentFilter,
                        Context.RECEIVER_EXPORTED);
            } else {
                webView.getContext().registerReceiver(broadcastReceiver, intentFilter);
            }
        }
    }

    private void unregisterReceiver() {
        if (null != broadcastReceiver) {
            try {
                // An exception here, such as the receiver not being registered, is only logged.
                webView.getContext().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                Logger.error("[FileUploadPlugin][onReceive] error while unregistering broadcastReceiver: " + e.getMessage(), e);
            } finally {
                // Cleared in every case so registerReceiver will create and register a fresh
                // receiver.
                broadcastReceiver = null;
            }
        }
    }

    private void openFilePicker(Uri pickerInitialUri, String filetype) {

    }

    /**
     * Opens the system document picker for any type; extension and size checks happen only after a
     * file is chosen, in onActivityResult. If no activity can handle the intent, the web side gets
     * CODE_FILE_BROWSER_NOT_FOUND.
     */
    private void uploadFile() {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        try {
            cordova.startActivityForResult(this, intent, REQUEST_CODE_BROWSER);
        } catch (Exception e) {
            callbackContext.error(CODE_FILE_BROWSER_NOT_FOUND);
        }
    }

    // Validate the file about its size and extension.
    private int validateFile(long fileSize, String extension, JSONObject options) {
        // extract all required parameters
        List<String> whiteList = jsonArrayToStringArray(options.optJSONArray(KEY_WHITELIST));
        // The blacklist wins over the whitelist, and an extension missing from the whitelist is
        // rejected, so an empty whitelist rejects every file.
        List<String> blackList = jsonArrayToStringArray(options.optJSONArray(KEY_BLACKLIST));
        // A missing maxFileSize becomes 0, so any non-empty file then exceeds the limit.
        int maxFileSize = options.optInt(KEY_MAX_SIZE);
        String size_unit = options.optString(KEY_UNIT);
        long requireSize = fileSizeInBytes(maxFileSize, size_unit);

        // validate the file against requirement
        if (blackList.indexOf(extension) >= 0 || whiteList.indexOf(extension) == -1) {
            return CODE_FILE_FORMAT_NOT_SUPPORTED;
        } else if (fileSize > requireSize) {
            return CODE_FILE_SIZE_EXCEED;
        } else {
            return CODE_OK;
        }
    }

    @Override
    // Execute the plugin by client request
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // if action is uploadFile then open the file browser
        if (action.equalsIgnoreCase(ACTION_UPLOAD_FILE)) {
            // The picker result arrives later in onActivityResult, which reads these fields to
            // answer and to find the options.
            this.callbackContext = callbackContext;
            this.args = args;
            uploadFile();
        } else if (action.equalsIgnoreCase(ACTION_DOWNLOADS3_FILE)) {
            this.callbackContext = callbackContext;
            this.args = args;
            downloadS3File(args, callbackContext);
        }

        // Returns true for every action, including unknown ones, which receive no callback.
        return true;
    }

    // Initialize plugin
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // initiate super class
        super.initialize(cordova, webView);

        // do dependencies injection
        ServiceLocator.getInstance().getInjector().injectMembers(this);

        // create broadcast receiver
        registerReceiver();
    }

    // Activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The picker branch runs only for the browser request code with RESULT_OK and data; the
        // create-file branch needs its own code with RESULT_OK and data; every other case answers
        // USER_CANCELLED.
        super.onActivityResult(requestCode, resultCode, intent);

        // get uri of the selected file
        if (requestCode == REQUEST_CODE_BROWSER && intent != null && resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getData();

            // if uri is valid
            if (uri != null) {
                try {
                    //Save the access for the uri
                    int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Keeps read access to the URI beyond this callback so the background copy can
                    // still open it; a refusal throws and falls to the outer catch as
                    // CODE_UNKNOWN_ERROR.
                    cordova.getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                    // declare essential params
                    JSONObject options = args.optJSONObject(0);
                    JSONObject result = new JSONObject();
                    long fileSize;
                    boolean overSize = false;
                    String content = "";
                    // With a filesystem path the File branch is used; a null path falls back to
                    // the provider's name, size and MIME columns.
                    String filePath = FileHelper.getRealPath(uri, cordova);
                    String fileName = "";
                    String extension = "";
                    String size = "";
                    File localFile = null;

                    // check for a valid path
                    if (filePath == null) {
                        // Try retrieve the file using "ContentResolver"
                        Cursor returnCursor;
                        returnCursor = cordova.getActivity().getContentResolver().query(uri, null, null, null, null);

                        try {
                            // return cursor if found any file else show error
                            if (returnCursor != null && returnCursor.moveToFirst()) {
                                // Uses the standard OpenableColumns that document providers expose
                                // for display name and size.
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                fileName = returnCursor.getString(nameIndex);

                                // read name and extension
                                if (fileName.lastIndexOf(".") == -1) {
                                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(returnCursor.getString(returnCursor.getColumnIndex("mime_type")));
                                    extension = extension == null ? "" : extension;
                                } else {
                                    extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                                }

                                // read file size
                                fileSize = returnCursor.getLong(sizeIndex);
                                size = formatFileSize(fileSize);

                                // finish returnCursor
                                returnCursor.close();

                                // calculate oversize and content
                                overSize = fileSize > fileSizeInBytes(options.optInt(KEY_MAX_SIZE), options.optString(KEY_UNIT));
                                content =
                                        overSize ? "" : fileToBas64(uri.toString(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                            } else {
                                // print error log and throw error
                                Logger.error(LOG_TAG + " [onActivityResult] either returnCursor null or can't move next " + returnCursor);
                                // fileSize is set to 0 only so the variable is assigned on every
                                // path for the code that follows.
                                callbackContext.error(CODE_UNKNOWN_ERROR);
                                fileSize = 0L;
                            }
                        } finally {
                            // Also closes the cursor when an exception skips the explicit close
                            // above.
                            if (returnCursor != null) {
                                returnCursor.close();
                            }
                        }
                    } else {
                        // declare file to use
                        localFile = new File(filePath);
                        // Size and the name/extension split come from the real file; the content
                        // is still read through the content URI.
                        fileSize = localFile.length();
                        overSize = fileSize > fileSizeInBytes(options.optInt(KEY_MAX_SIZE), options.optString(KEY_UNIT));
                        size = formatFileSize(fileSize);
                        int dotIndex = localFile.getName().lastIndexOf(".");
                        extension = dotIndex == -1 ? "" : localFile.getName().substring(dotIndex + 1);
                        fileName = dotIndex == -1 ? localFile.getName() : localFile.getName().substring(0, dotIndex);
                        content =
                                overSize ? "" : fileToBas64(uri.toString(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                    }

                    // validate the file else notify client (over size only)
                    int code =
                            overSize ? CODE_FILE_SIZE_EXCEED :
                                    validateFile(fileSize, extension.toLowerCase(), options);

                    // validate file
                    if (code == CODE_OK) {
                        // target file inside app storage, named by the current time
                        // The directory string is joined to the name without adding a separator.
                        // The target is named by the current time in milliseconds plus the picked
                        // extension, for example "12345.pdf".
                        File newFile = new File(DirPath() + System.currentTimeMillis() + "." + extension);

                        // assign filename and extension code result
                        result.put(KEY_FILE_NAME, fileName);
                        result.put(KEY_FILE_EXTENSION, extension);
                        result.put(KEY_FILE_SIZE, size);
                        result.put(KEY_FILE_PATH, newFile.getAbsolutePath());
                        result.put(KEY_OVER_SIZE, false);
                        result.put(KEY_CONTENT, content);
                        // if file already exist into storage
                        if (newFile.exists()) {
                            result.put(KEY_FILE_EXISTS, true);
                            callbackContext.success(result);
                        } else {
                            //Add file exist flag to JSON and initiate copy process
                            result.put(KEY_FILE_EXISTS, false);
                            // The copy and the final callback happen on a worker thread; the
                            // result object built here is completed and sent from there.
                            cordova.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (ContentUriHelper.copyToFile(cordova.getActivity(), uri, newFile)) {

                                            // remove cached file if size exceeded and notify client
                                            long fileSize = newFile.length();
                                            if (fileSize > fileSizeInBytes(options.optInt(KEY_MAX_SIZE), options.optString(KEY_UNIT))) {
                                                newFile.delete();
                                                result.put(KEY_OVER_SIZE, true);
                                                callbackContext.success(result);
                                            } else {
                                                // Update the file size and notify client
                                                result.put(KEY_FILE_SIZE, formatFileSize(fileSize));
                                                callbackContext.success(result);
                                            }
                                        } else {
                                            // log error and throw error
                                            Logger.error(LOG_TAG + " [onActivityResult] file copy error ");
                                            callbackContext.error(CODE_UNKNOWN_ERROR);
                                        }
                                    } catch (IOException e) {
                                        callbackContext.error(CODE_UNKNOWN_ERROR);
                                        Logger.error(LOG_TAG + " [onActivityResult] IOException  " + e);
                                    } catch (JSONException e) {
                                        Logger.error(LOG_TAG + " [onActivityResult] JSONException  " + e);
                                        callbackContext.error(CODE_UNKNOWN_ERROR);
                                    }
                                }
                            });
                        }
                    } else if (code == CODE_FILE_SIZE_EXCEED) {
                        // no need to copy the file just return the file information
                        result.put(KEY_FILE_NAME, fileName);
                        result.put(KEY_FILE_EXTENSION, extension);
                        result.put(KEY_FILE_SIZE, size);
                        result.put(KEY_FILE_PATH, localFile == null ? "" : localFile.getAbsolutePath());
                        result.put(KEY_OVER_SIZE, true);
                        callbackContext.success(result);
                    } else {
                        // throw validation error to client side
                        callbackContext.error(code);
                    }

                } catch (Exception e) {
                    Logger.error(LOG_TAG + " [onActivityResult] Exception  " + e);
                    callbackContext.error(CODE_UNKNOWN_ERROR);
                }
            } else {
                // log and throw error if uri is invalid
                Logger.error(LOG_TAG + " [onActivityResult] uri is null  " + uri);
                callbackContext.error(CODE_UNKNOWN_ERROR);
            }
        } else if (requestCode == CREATE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            // Get the URI of the selected file
            downLoadS3File(intent.getData());
        } else
            callbackContext.error(USER_CANCELLED);
    }

    @Override
    public void onDestroy() {
        // Leaves no receiver registered once the plugin is torn down.
        unregisterReceiver();
    }

    @Override
    public void onPause(boolean multitasking) {
        // While paused no completion events are handled; onResume registers again.
        unregisterReceiver();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Any denied grant ends the request. The permanent-denial code is chosen when the system
        // will no longer show a rationale for the first permission in the list.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                Logger.error(LOG_TAG + " Permission Denied!");

                if (!cordova.getActivity().shouldShowRequestPermissionRationale(permissions[0])) {
                    callbackContext.error(PERMISSION_PERMANENT_DENIED_ERROR);
                } else {
                    callbackContext.error(PERMISSION_DENIED_ERROR);
                }

                return;
            }
        }

        // Only after every permission is granted does the permission request code reopen the
        // picker; other codes do nothing.
        switch (requestCode) {
            // continue with container view
            case REQUEST_CODE_PERMISSION:
                uploadFile();
                break;
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // Removing first means the receiver is registered exactly once after resume, even if
        // onPause did not run.
        unregisterReceiver();
        registerReceiver();

    }
}

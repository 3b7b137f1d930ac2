package net.quaritor.snap.module.cordova;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.cordova.CordovaInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and URI helpers of the camera and file plugins: web apps hand over file:// paths,
 * content:// URIs from pickers and file:///android_asset/ paths.
 */
public class FileHelper {

    private static final String FILE_PROTOCOL = "file://";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private FileHelper() {
    }

    /**
     * Removes a leading "file://" so the rest can be used as a file system path; any other string
     * comes back as it is.
     */
    public static String stripFileProtocol(String uriString) {
        if (uriString != null && uriString.startsWith(FILE_PROTOCOL)) {
            return uriString.substring(FILE_PROTOCOL.length());
        }
        return uriString;
    }

    /**
     * Opens the data behind a content://, file:///android_asset/, file:// or plain path string.
     */
    public static InputStream getInputStreamFromUriString(String uriString, CordovaInterface cordova) throws IOException {
        if (uriString.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return cordova.getActivity().getContentResolver().openInputStream(Uri.parse(uriString));
        }
        if (uriString.startsWith(ASSET_PREFIX)) {
            return cordova.getActivity().getAssets().open(uriString.substring(ASSET_PREFIX.length()));
        }
        return new FileInputStream(stripFileProtocol(uriString));
    }

    /**
     * The file system path of a file URI, or of a content URI whose provider tells its file (the
     * media store's data column); null when no path can be found.
     */
    public static String getRealPath(Uri uri, CordovaInterface cordova) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = cordova.getActivity().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            // Providers without a data column throw here; the caller then reads the URI itself.
        }
        return null;
    }
}

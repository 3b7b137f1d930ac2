package net.quaritor.snap.module.cordova;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF tags of a photo and writes them into another file, so that an image saved again
 * (edited, scaled) keeps its date, place and orientation.
 */
public class ExifHelper {

    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD};

    private ExifInterface inFile;
    private ExifInterface outFile;
    private final String[] values = new String[TAGS.length];
    private float[] latLong;

    /** The image whose tags readExifData reads. */
    public void createInFile(String filePath) throws IOException {
        inFile = new ExifInterface(FileHelper.stripFileProtocol(filePath));
    }

    /** The image that writeExifData writes the read tags into. */
    public void createOutFile(String filePath) throws IOException {
        outFile = new ExifInterface(FileHelper.stripFileProtocol(filePath));
    }

    public void readExifData() {
        for (int i = 0; i < TAGS.length; i++) {
            values[i] = inFile.getAttribute(TAGS[i]);
        }
        float[] position = new float[2];
        latLong = inFile.getLatLong(position) ? position : null;
    }

    /** Writes every tag read before (absent ones are left out) and saves the out file. */
    public void writeExifData() throws IOException {
        if (outFile == null) {
            return;
        }
        for (int i = 0; i < TAGS.length; i++) {
            if (values[i] != null) {
                outFile.setAttribute(TAGS[i], values[i]);
            }
        }
        outFile.saveAttributes();
    }

    /** The photo's date and time ("yyyy:MM:dd HH:mm:ss"), or null. */
    public String getDatetime() {
        return values[0] != null ? values[0] : values[1];
    }

    /** The latitude in decimal degrees, or null when the photo has no position. */
    public String getLatitude() {
        return latLong != null ? String.valueOf(latLong[0]) : null;
    }

    /** The longitude in decimal degrees, or null when the photo has no position. */
    public String getLongitude() {
        return latLong != null ? String.valueOf(latLong[1]) : null;
    }
}

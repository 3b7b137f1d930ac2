package net.quaritor.snap.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Snap configuration that the device-management agent shares with the app: a key=value file
 * (snapconfig.properties) in the agent's shared folder, or on the device's shared storage. Its
 * snapconfigtoken entry is the enrolment URI (MobiControlHelper.getUsername).
 */
public class ConfigReader {

    private static final String FILE_NAME = "snapconfig.properties";
    private static final String SHARED_DIR = "app_shared";
    private static final String TOKEN_KEY = "snapconfigtoken";

    private final Properties config = new Properties();
    private boolean fileConfig;

    /** Loads the configuration from the device's shared storage when a file is there. */
    public ConfigReader() {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        if (file.canRead()) {
            try (InputStream stream = new FileInputStream(file)) {
                fileConfig = loadFrom(stream) || !config.isEmpty();
            } catch (IOException e) {
                Logger.logException("[ConfigReader] configuration file not read", e);
            }
        }
    }

    /** Reads the configuration from the stream; true when it holds the enrolment URI. */
    public boolean loadFrom(InputStream stream) throws IOException {
        try {
            config.load(stream);
        } finally {
            stream.close();
        }
        return hasUriConfig();
    }

    public boolean hasFileConfig() {
        return fileConfig;
    }

    public boolean hasUriConfig() {
        String value = config.getProperty(TOKEN_KEY);
        return value != null && !value.isEmpty();
    }

    public String getValue(String key) {
        return config.getProperty(key);
    }

    /** The file's path under the agent's files folder. */
    public String getRelativePath() {
        return File.separator + SHARED_DIR + File.separator + FILE_NAME;
    }

    public String getFileName() {
        return FILE_NAME;
    }
}

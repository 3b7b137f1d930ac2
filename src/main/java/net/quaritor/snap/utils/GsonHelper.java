package net.quaritor.snap.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's one JSON mapper (Gson): objects to JSON text and back, JSON text to org.json objects,
 * and JSON files (app configs, schemas) to objects. Bound in AppGuiceModule; several names stand
 * for the same conversion because the callers use them.
 */
public class GsonHelper {

    private final Gson gson = new Gson();
    private final Gson gsonSerializeNulls = new GsonBuilder().serializeNulls().create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String toJsonString(Object object) {
        return toJson(object);
    }

    public String serialize(Object object) {
        return toJson(object);
    }

    public String fromObjectToString(Object object) {
        return toJson(object);
    }

    public String listToJson(List<?> list) {
        return toJson(list);
    }

    /** Like toJson, but fields that are null are written as null instead of being left out. */
    public String fromObjectToStringSerializeNull(Object object) {
        return gsonSerializeNulls.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public <T> T parseJson(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }

    public <T> T deserialize(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }

    public <T> T fromJsonString(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }

    public <T> T fromStringToObject(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }

    public <T> T fromJsonType(String json, Type typeOfT) {
        return fromJson(json, typeOfT);
    }

    public <T> T fromJsonToType(String json, Type typeOfT) {
        return fromJson(json, typeOfT);
    }

    /** JSON object text as an org.json object. */
    public JSONObject toJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    public JSONObject parseJson(String json) throws JSONException {
        return toJsonObject(json);
    }

    public JSONObject parseObject(String json) throws JSONException {
        return toJsonObject(json);
    }

    /** The object in a JSON file, or null when the file is missing, unreadable or not valid JSON. */
    public <T> T fromFile(String path, Class<T> classOfT) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return gson.fromJson(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8), classOfT);
        } catch (IOException | JsonParseException e) {
            Logger.logException("[GsonHelper][fromFile] cannot read " + path, e);
            return null;
        }
    }

    public <T> T fromJsonFile(String path, Class<T> classOfT) {
        return fromFile(path, classOfT);
    }

    /** As fromFile, for a generic type such as a map of models. */
    public <T> T fromJsonFile(String path, Type typeOfT) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return gson.fromJson(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8), typeOfT);
        } catch (IOException | JsonParseException e) {
            Logger.logException("[GsonHelper][fromJsonFile] cannot read " + path, e);
            return null;
        }
    }
}

package app.config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

import app.core.PaymentSdk;
import app.model.ApiResponse;

/**
 * The cache of the last accepted reply of each cacheable request, kept in memory by request name,
 * the per-user cache directories under the app's files directory, and in that directory the app's
 * JSON files (alerts.json) and its settings (settings.json).
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();
    private final HashMap<String, ApiResponse> responses = new HashMap<>();
    private JSONObject values;

    public static AppSettings getInstance() {
        return instance;
    }

    /** The cached replies by request name. */
    public static HashMap<String, ApiResponse> getCache() {
        return instance.responses;
    }

    public void cacheResponse(String requestName, ApiResponse response) {
        if (requestName != null && response != null) {
            synchronized (responses) {
                responses.put(requestName, response);
            }
        }
    }

    public void recordResponse(String requestName, ApiResponse response) {
        cacheResponse(requestName, response);
    }

    public ApiResponse getResponse(String requestName) {
        synchronized (responses) {
            return responses.get(requestName);
        }
    }

    public void clearCaches() {
        synchronized (responses) {
            responses.clear();
        }
    }

    /** Removes every user's cache directory. */
    public void resetStorage() {
        File root = getRoot();
        File[] dirs = root == null ? null : root.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                delete(dir);
            }
        }
    }

    public String getDirectoryPath(String key) {
        File root = getRoot();
        return root == null ? "" : new File(root, Integer.toHexString(key.hashCode())).getPath();
    }

    public void deleteDirectory(String key) {
        String path = getDirectoryPath(key);
        if (!path.isEmpty()) {
            delete(new File(path));
        }
    }

    /** A file of the app's own in its files directory; null before the core knows the directory. */
    public File getFile(String name) {
        File files = PaymentSdk.getInstance().getFilesDir();
        return files == null ? null : new File(files, name);
    }

    /** The JSON object in the file, or null when it is missing or unreadable. */
    public JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public void writeJson(File file, JSONObject json) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("AppSettings", "writing " + file, e);
        }
    }

    public static AppSettings getStore() {
        return instance;
    }

    /** The stored value of a setting, a list as an ArrayList; null when not set. */
    public synchronized Object getValue(String key) {
        Object value = values().opt(key);
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
            return list;
        }
        return value;
    }

    /** Stores a setting (a list as a JSON array) in settings.json. */
    public synchronized void put(String key, Object value) {
        try {
            values().put(key, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
        } catch (Exception e) {
            Log.e("AppSettings", "put " + key, e);
        }
        writeJson(getFile("settings.json"), values);
    }

    public synchronized void remove(String key) {
        values().remove(key);
        writeJson(getFile("settings.json"), values);
    }

    public static <T> T convert(Object value, Class<T> type) {
        return type.cast(value);
    }

    private JSONObject values() {
        if (values == null) {
            File file = getFile("settings.json");
            values = file == null ? null : readJson(file);
        }
        if (values == null) {
            values = new JSONObject();
        }
        return values;
    }

    private File getRoot() {
        File files = PaymentSdk.getInstance().getFilesDir();
        return files == null ? null : new File(files, "usercache");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

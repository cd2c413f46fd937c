package app.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PaymentSdk;
import app.model.ApiResponse;

/**
 * The cache of the last accepted reply of each cacheable request, kept in memory by request name,
 * and the per-user cache directories under the app's files directory.
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();
    private final HashMap<String, ApiResponse> responses = new HashMap<>();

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

    /** A file of the app's files directory. */
    public File getFile(String name) {
        return new File(PaymentSdk.getInstance().getFilesDir(), name);
    }

    /** The JSON object a file holds, or null when it is missing or unreadable. */
    public JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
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

package app.config;

import java.io.File;
import java.util.HashMap;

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

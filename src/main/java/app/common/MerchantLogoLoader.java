package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.callback.ResponseCallback;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.ReceiptData;
import app.security.Clock;

/**
 * Images the backend keeps as files (consumergetfile): merchant logos and display icons, held in
 * memory by file id. A load answers with the image at hand (null the first time); a downloaded
 * file goes into the view and the callback is called. A file is fetched again once its refresh
 * time has passed.
 */
public class MerchantLogoLoader {

    public interface LogoLoadCallback {
        void onLoaded();
    }

    private static MerchantLogoLoader instance;
    private final HashMap<String, Bitmap> logos = new HashMap<>();
    private final HashMap<String, Long> loadedAt = new HashMap<>();
    private final HashSet<String> loading = new HashSet<>();

    public static synchronized MerchantLogoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MerchantLogoLoader();
        }
        return instance;
    }

    /** The file of a logo: the logo's own, else its seller's. */
    public static String resolveCacheKey(String sellerKey, String logoKey) {
        return logoKey != null && !logoKey.isEmpty() ? logoKey : sellerKey;
    }

    public synchronized Bitmap loadLogo(String key, ImageView view, long refreshTime, LogoLoadCallback callback) {
        Long at = loadedAt.get(key);
        boolean stale = at == null || (refreshTime > at && refreshTime <= Clock.getInstance().now());
        if (stale && loading.add(key)) {
            PaymentSdk.getInstance().downloadFile(new ResponseCallback() {
                @Override
                public boolean onSuccess(ApiResponse response) {
                    stored(key, response, view, callback);
                    return true;
                }

                @Override
                public boolean onFailure(ApiResponse response) {
                    stored(key, response, null, null);
                    return true;
                }
            }, key, null);
        }
        return logos.get(key);
    }

    private synchronized void stored(String key, ApiResponse response, ImageView view, LogoLoadCallback callback) {
        loading.remove(key);
        ArrayList<?> files = response.getData(ArrayList.class);
        if (files == null || files.isEmpty() || ((ReceiptData) files.get(0)).getPayload() == null) {
            return;
        }
        byte[] payload = ((ReceiptData) files.get(0)).getPayload();
        logos.put(key, BitmapFactory.decodeByteArray(payload, 0, payload.length));
        loadedAt.put(key, Clock.getInstance().now());
        if (view != null) {
            view.setImageBitmap(logos.get(key));
        }
        if (callback != null) {
            callback.onLoaded();
        }
    }
}

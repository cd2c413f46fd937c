/*
 * Turns product barcode data into Android bitmaps for BarcodeRenderer views, caching each bitmap
 * under a string key. bindBarcode picks the value, type and key from a product's JSON. loadBarcode
 * then either shows a cached bitmap through updateUi2 or starts an ImageLoadTask on a miss.
 * getBarcodeBitmap encodes QR, Code39, Code128 or Aztec through the private builders. Cache access
 * runs under this object's monitor, and releaseBitmaps, also reached through close, recycles and
 * drops every cached bitmap.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.BoughtProduct;
import barcode.BarcodeRenderer;

import net.payiq.vilkku.R;

import org.json.JSONObject;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;

public class BarcodeGenerator implements Closeable {

    /**
     * Keys that already have a started ImageLoadTask. loadBarcode adds a key before starting a
     * task and getBarcodeBitmap removes it after generating, so repeat calls in between start no
     * second task.
     */
    final List<String> pendingIds;
    private final Map<String, Bitmap> bitmapCache;
    private boolean loadingEnabled;
    /**
     * Static, so shared by all instances; each constructor overwrites both with its own context's
     * colours, which every builder then uses.
     */
    private static int backgroundColor;
    private static int foregroundColor;
    /**
     * Expiry passed to every showBitmap call; it is -1 until bindBarcode sets it, and from then on
     * is shared by all renderers this generator updates.
     */
    private long updatedAt;

    private UiListener uiListener;


    public interface UiListener {
        void onBitmapReady(BarcodeRenderer renderer, Bitmap bitmap);
    }

    public BarcodeGenerator(Context context) {
        bitmapCache = new HashMap<>();
        loadingEnabled = true;
        updatedAt = -1;
        pendingIds = Collections.synchronizedList(new ArrayList<>());

        backgroundColor = ContextCompat.getColor(context, R.color.qr_code_background_color);
        foregroundColor = ContextCompat.getColor(context, R.color.qr_code_foreground_color);
    }


    /**
     * Encodes with ZXing's Aztec encoder, using the CHARACTER_SET hint or else the platform
     * default charset, and draws one pixel per module inside a 2-module background border.
     * Example: a 15 x 15 symbol gives a 19 x 19 bitmap whose pixel (2, 2) is module (0, 0).
     */
    @SuppressWarnings("unchecked")
    private Bitmap createDataMatrixBitmap(String content, Map<EncodeHintType, Object> hints) {

        Charset encoding = Charset.defaultCharset();
        Object encodingFromHint = hints.get(EncodeHintType.CHARACTER_SET);
        if (encodingFromHint != null) {
            encoding = Charset.forName((String) encodingFromHint);
        }

        byte[] contentBytes = content.getBytes(encoding);
        BitMatrix bitMatrix = Encoder.encode(contentBytes, 0x21, 0).getMatrix();

        int margin = 2;
        int width = bitMatrix.getWidth() + margin * 2;
        int height = bitMatrix.getHeight() + margin * 2;
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int idx = offset + x;
                boolean on = false;
                if (x > margin - 1 && x < width - margin && y > margin - 1 && y < height - margin) {
                    on = bitMatrix.get(x - margin, y - margin);
                }
                pixels[idx] = on ? foregroundColor : backgroundColor;
            }
        }

        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmap;
    }

    /**
     * The JSON value wins only when type is "barcode" and value is non-empty. Example:
     * {"type":"text"} or an empty value returns p.getPayload().
     */
    public static String getBarcodeValue(JSONObject json, BoughtProduct p) {
        String barcodeValue = json.optString("type").equals("barcode") ? json.optString("value") : "";
        return barcodeValue.isEmpty() ? p.getPayload() : barcodeValue;
    }

    /**
     * Type 3 is Code 39 (at most 30 chars) and type 4 is Code 128 (at most 58); content is
     * uppercased first. Other types, over-long input or an encoder exception give null. Bars are
     * one pixel per module and 100 pixels high, then rotated 90 degrees.
     */
    private Bitmap createLinearBarcodeBitmap(String content, int type) {
        boolean[] pattern;
        int barModulesCount = 0;

        try {
            if (type == 3) {
                if (content.length() <= 30) {
                    pattern = new Code39Writer().encode(content.toUpperCase());
                } else {
                    Log.e("BarcodeGenerator", "Too long barcode type 39. Max len is 30 and current is  " + content.length());
                    pattern = null;
                }
            } else if (type == 4) {
                if (content.length() <= 58) {
                    pattern = new Code128Writer().encode(content.toUpperCase());
                } else {
                    Log.e("BarcodeGenerator", "Too long barcode type 128. Max len is 58 and current is " + content.length());
                    pattern = null;
                }
            } else
                return null;
        } catch (Exception e) {
            return null;
        }
        if (pattern == null) {
            return null;
        }

        barModulesCount = pattern.length;
        int edgeMargin = 1;
        int leftMargin = edgeMargin;
        int rightMargin = edgeMargin;
        int clearSpace = leftMargin + rightMargin + barModulesCount;
        int outputWidth = clearSpace;
        // outputWidth equals clearSpace, so moduleSize and quietSizePx are always 1. Example: a
        // 100-module pattern gives a 102-pixel width with bars at x 1 to 100, which becomes 100 x
        // 102 after rotation.
        int moduleSize = outputWidth / clearSpace;
        int quietSizePx = (outputWidth - (moduleSize) * barModulesCount) / 2;

        int width = outputWidth;
        int height = 100;
        BitMatrix bitMatrix = new BitMatrix(width, height);
        int x = quietSizePx;
        for (int moduleIndex = 0; moduleIndex < barModulesCount; moduleIndex++, x += moduleSize) {
            if (pattern[moduleIndex]) {
                bitMatrix.setRegion(x, 0, moduleSize, height);
            }
        }

        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int i = 0; i < matrixWidth; i++) {
                int idx = offset + i;
                pixels[idx] = (bitMatrix.get(i, y) ? foregroundColor : backgroundColor);
            }
        }

        Bitmap bmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        // Create a matrix for the rotation transformation
        Matrix matrix = new Matrix();
        // Rotate the bitmap by 90 degrees
        matrix.postRotate(90);

        // Create the rotated bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    /**
     * Defaults to level L, raised to M when content is under 212 bytes in the platform default
     * charset (150 bytes gives M, 212 keeps L). ERROR_CORRECTION and MARGIN hints override the
     * level and the 4-module padding, and the hints are also passed on to the ZXing encoder.
     */
    private Bitmap createQrBitmap(String content, Map<EncodeHintType, Object> hints) throws WriterException {

        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.L;
        int padding = 4;
        int contentLength = content.getBytes().length;
        if (contentLength < 212) {
            ecLevel = ErrorCorrectionLevel.M;
        }

        if (hints != null) {
            ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (requestedECLevel != null) {
                ecLevel = requestedECLevel;
            }
            Integer requestedPadding = (Integer) hints.get(EncodeHintType.MARGIN);
            if (requestedPadding != null) {
                padding = requestedPadding;
            }
        }

        ByteMatrix qr = com.google.zxing.qrcode.encoder.Encoder.encode(content, ecLevel, hints).getMatrix();
        int matrixWidth = qr.getWidth();
        int matrixHeight = qr.getHeight();

        // Example: a 21 x 21 matrix with padding 2 gives a 25 x 25 bitmap.
        int width = matrixWidth + padding * 2;
        int height = matrixHeight + padding * 2;
        int[] pixels = new int[width * height];

        for (int y = 0, offset = 0; y < height; y++, offset += width) {
            for (int x = 0; x < width; x++) {
                boolean on = false;
                if (x > padding - 1 && x < width - padding && y > padding - 1 && y < height - padding) {
                    int matrixX = x - padding;
                    int matrixY = y - padding;
                    on = qr.get(matrixX, matrixY) == 1;
                }
                pixels[offset + x] = (on ? foregroundColor : backgroundColor);
            }
        }

        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmap;
    }

    /**
     * Looks up cacheId, or productCode_productName when cacheId is empty, and on a miss generates
     * a bitmap by type and caches the result. Generation runs while holding this object's monitor,
     * so getCachedBitmap and updateCache wait for it. Unknown types and failed linear encodes
     * return null; a QR WriterException propagates.
     */
    public Bitmap getBarcodeBitmap(String productCode, String productName,  String type,  String value, String cacheId) throws WriterException {
        synchronized (this) {

            // get cached bitmap
            Bitmap bitmap;
            if (cacheId.isEmpty()) {
                cacheId = buildBitmapId(productCode, productName);
            }
            synchronized (this) {
                bitmap = bitmapCache.get(cacheId);
            }

            // if not found, generate a new bitmap

            if (bitmap == null) {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                // MARGIN 0 is a base value: the QR branch sets it to 2, the linear builders take
                // no hints, and the Aztec builder reads only CHARACTER_SET.
                hints.put(EncodeHintType.MARGIN, 0);

                switch (type) {
                    case "QR":
                        hints.put(EncodeHintType.MARGIN, 2);
                        bitmap = createQrBitmap(value, hints);
                        new StringBuilder().append("qrcode bitmap generated: ").append(bitmap.getWidth()).append(" x ").append(bitmap.getHeight());
                        break;
                    case "Code39":
                        bitmap = createLinearBarcodeBitmap(value, 3);
                        break;
                    case "Code128":
                        bitmap = createLinearBarcodeBitmap(value, 4);
                        break;
                    case "Aztec":
                        bitmap = createDataMatrixBitmap(value, hints);
                        break;
                    case "undefined":
                        Log.e("BarcodeGenerator", "Error : BARCODE_FIELD_TYPE_UNDEFINED");
                        break;
                }
                synchronized (this) {
                    // Null results are cached too, but HashMap.get returns null for them, so the
                    // next call generates again. Removing the pending mark lets loadBarcode start
                    // a new task for this key.
                    bitmapCache.put(cacheId, bitmap);
                }
                pendingIds.remove(cacheId);
            }

            if (bitmap == null) {
                Log.e("BarcodeGenerator", "barcode image is null !!");
            }
            return bitmap;
        }
    }


    /**
     * Uses the same key rule as getBarcodeBitmap. A cache hit is shown at once. A miss starts a
     * task only when withFade is true and the key is not pending; with withFade false a miss does
     * nothing.
     */
    public void loadBarcode(final BarcodeRenderer qrCode,  String productCode, String productName,  String type,  String value,  String qr_cache_id, boolean withFade) {
            String bitmapId = qr_cache_id.isEmpty() ? buildBitmapId(productCode, productName) : qr_cache_id;
            Bitmap bitmap = getCachedBitmap(bitmapId);

            if (bitmap == null) {
                if (withFade && !pendingIds.contains(bitmapId)) {
                    pendingIds.add(bitmapId);
                   new ImageLoadTask(this, qrCode,productCode,productName,type,value,qr_cache_id).start();
                } else {
                }
                return;
            }
            updateUi2(qrCode, type, bitmap);
    }

    /**
     * The key from buildCacheKey is never empty, so the productCode_productName fallback is not
     * used on this path. The type is the JSON content-type for a "barcode" entry, else the
     * product's barcode type name.
     */
    public void bindBarcode(final BarcodeRenderer renderer, JSONObject barcode, BoughtProduct p, int position) {
        String value = getBarcodeValue(barcode, p);
        String qr_cache_id = buildCacheKey(p, position, value);
        String content_type = barcode.optString("type").equals("barcode") ? barcode.optString("content-type") : "";
        String barcodeType = content_type.isEmpty() ? p.typeNameOf(p.getBarcodeType()) : content_type;

        // Only "waltti" products with a positive load time change updatedAt; other products keep
        // the value left by earlier ones.
        if (p.getCode().equals("waltti") && p.getLoadTime() > 0)
            updatedAt = p.addExpiryMillis(p.getLoadTime());

        loadBarcode(renderer, p.getOwner().getCode(), p.getProductName(), barcodeType, value, qr_cache_id, true);
    }

   /**
    * Code39 and Code128 get view type 2, all others 1. The listener is told only when showBitmap
    * returns false, and loading is cleared only while loadingEnabled is true.
    */
   public void updateUi2(BarcodeRenderer qrCode, String barcodeType, Bitmap bitmap){

       new StringBuilder().append("updateUi(): QR bitmap was already generated before (").append(bitmap.getWidth()).append(" x ").append(bitmap.getHeight()).append("), getting from cache...");
       int viewType;
       if (barcodeType.equals("Code39") || barcodeType.equals("Code128")) {
           viewType = 2;
       } else {
           viewType = 1;
       }
       qrCode.setViewType(viewType);
       boolean renderSuccess = qrCode.showBitmap(bitmap, updatedAt);
       if (loadingEnabled) qrCode.setLoading(false);

       if (uiListener != null && !renderSuccess){
           uiListener.onBitmapReady(qrCode, bitmap);
       }

   }

    // remove old items from cache
    public void updateCache(ArrayList<String> activeProductQrCachedIds) {
        synchronized (this) {
            new StringBuilder().append("updateCache size :").append(bitmapCache.size());
                synchronized (this) {

                    // Keys are collected before removal because removing from the map while
                    // iterating keySet throws ConcurrentModificationException; any key not exactly
                    // in the active list is dropped.
                    ArrayList<String> removedItems = new ArrayList<>();
                    for (String dbId : bitmapCache.keySet()) {
                        if (!activeProductQrCachedIds.contains(dbId)) {
                            removedItems.add(dbId);
                        }
                    }
                    for (String dbId : removedItems) {
                        bitmapCache.remove(dbId);
                    }
                }
        }
    }

    /**
     * Recycled bitmaps can no longer be drawn, so views holding one need a new bitmap; the emptied
     * cache makes later requests regenerate.
     */
    public void releaseBitmaps() {
        synchronized (this) {
            for (Bitmap bmp : bitmapCache.values()) {
                // failed generations are cached as null
                if (bmp != null) {
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    public Bitmap getCachedBitmap(String qr_cache_id) {

        synchronized (this) {
            return bitmapCache.get(qr_cache_id);
        }
    }

    // Usage : Product and product title   in argument .
    public String buildBitmapId(String code, String name) {
        // Example: "A" and "B" give "A_B".
        String bitmapId = code + '_' + name;
        return bitmapId;
    }

    public static String buildCacheKey(BoughtProduct p, int position, String value) {
        // Example: key "K", position 3, category "C" and value "V" give "K_3_C_V".
        return p.computeUniqueKey() + "_" + position + "_" + p.getCategory() + "_" + value;
    }

    public void setLoadingEnabled(boolean enabled) {
        this.loadingEnabled = enabled;
    }

    public void setUiListener(UiListener listener) {
        this.uiListener = listener;
    }

    /**
     * Closing releases the cached bitmaps, so the generator fits try-with-resources.
     */
    @Override
    public void close() {
        releaseBitmaps();
    }
}

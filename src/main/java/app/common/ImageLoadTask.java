/*
 * Renders a barcode image off the main thread and hands it to a BarcodeRenderer. start queues
 * loadBitmap on this task's own pool; loadBitmap asks the BarcodeGenerator for a bitmap and posts
 * the outcome to the main looper, where saveBitmap stores it through updateUi2 and marks the id as
 * loaded. A failed render yields no update at all, so the id is left unmarked.
 */
package app.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import barcode.BarcodeRenderer;

public class ImageLoadTask {

    private final BarcodeGenerator client;
    private final BarcodeRenderer store;

    private final Executor executor;
    {
        // With zero core threads and an unbounded queue, the pool runs at most one worker thread
        // at a time and idle threads end at once.
        executor = new ThreadPoolExecutor(0, 4, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private final String imageHost;
    private final String imageId;
    private final String imageName;
    private final String imageSize;
    private final String imageFormat;

    public ImageLoadTask(BarcodeGenerator client, BarcodeRenderer store, String host, String id, String name, String size, String format) {

        this.client = client;
        this.store = store;

        imageHost = host;
        imageId = id;
        imageName = name;
        imageSize = size;
        imageFormat = format;

    }

    protected void loadBitmap() {

        Bitmap barcodeBitmap = null;
        try {
            barcodeBitmap = client.getBarcodeBitmap(imageHost, imageId, imageName, imageSize, imageFormat);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }

        final Bitmap loadedBitmap = barcodeBitmap;
        new Handler(Looper.getMainLooper()).post(
                () -> onBitmapLoaded(loadedBitmap)
        );

    }

    protected void saveBitmap(Bitmap image) {
        if(image != null) {
            // The image is stored before the id is marked loaded, so anything checking the mark
            // finds the bitmap already in place.
            client.updateUi2(store, imageName, image);
            store.markLoaded(imageId);
        }
    }

    private void onBitmapLoaded(Bitmap image) {
        saveBitmap(image);
    }

    public void start() {
        executor.execute(this::loadBitmap);
    }

}

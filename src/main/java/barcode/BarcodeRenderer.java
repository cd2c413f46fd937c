package barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a ticket's barcode bitmap, made by BarcodeGenerator, in its image view: view type 1 for
 * square codes, 2 for linear ones (drawn rotated), with an optional loading view.
 */
public class BarcodeRenderer {

    private final Context context;
    private final ImageView imageView;
    private final View owner;
    private final View loadingView;
    private int viewType = 1;
    private long updatedAt = -1;
    private String loadedId;

    public BarcodeRenderer(Context context, ImageView imageView, View owner, View loadingView) {
        this.context = context;
        this.imageView = imageView;
        this.owner = owner;
        this.loadingView = loadingView;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        imageView.setScaleType(viewType == 2 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
    }

    /** Shows the bitmap; false when there is no view to show it in. */
    public boolean showBitmap(Bitmap bitmap, long updatedAt) {
        this.updatedAt = updatedAt;
        if (imageView == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        return true;
    }

    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The id of the bitmap last shown. */
    public void markLoaded(String id) {
        loadedId = id;
    }
}

/*
 * Loads a named drawable into an ImageView through Picasso, retrying once without the cache if the
 * first load fails.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.config.FeatureFlags;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageLoader {

    /**
     * Picasso throws IllegalStateException once a singleton exists, so ignoring it makes repeated
     * init calls harmless.
     */
    public static void init(Context context) {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Does nothing when the HIDE_BACKGROUND flag is on, when the view is null, or when no drawable
     * with that name exists in this package, since getIdentifier then returns 0.
     */
    private static void loadImageInternal(final Context context, final ImageView imageView, String name, NetworkPolicy networkPolicy, final boolean retried) {
        if (FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND")) {
            return;
        }

        if (imageView != null) {
            final Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable errorDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // retried stops the recursion: the second attempt, forced to NO_CACHE, never
                    // schedules a third.
                    if (!retried) {
                        loadImageInternal(context, imageView, name, NetworkPolicy.NO_CACHE, true);
                    }
                }
            };

            final int imageId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (imageId > 0) {
                // keep a reference to 'target' to prevent garbage collection
                imageView.setTag(target);

                Picasso.get().load(imageId)
                        .networkPolicy(networkPolicy)
                        .noFade()
                        .into(target);
            }
        }
    }


    /**
     * Always starts with retried false, so exactly one retry is allowed.
     */
    public static void loadImage(final Context context, final ImageView imageView, String name, NetworkPolicy networkPolicy) {
        loadImageInternal(context, imageView, name, networkPolicy, false);
    }
}

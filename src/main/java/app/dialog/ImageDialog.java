package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;

import app.binding.DialogImageZoomBinding;

import com.squareup.picasso.Picasso;

/**
 * Shows an alert's image at full width over the screen; a tap outside closes it.
 */
public class ImageDialog extends Dialog {

    public ImageDialog(Context context, String imageUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogImageZoomBinding binding = DialogImageZoomBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(true);
        Picasso.get().load(imageUrl).into(binding.imageView);
    }
}

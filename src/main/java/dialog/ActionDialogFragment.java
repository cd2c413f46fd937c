package dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.binding.BarcodeDialogBinding;
import app.common.BarcodeGenerator;
import app.model.BoughtProduct;

import org.json.JSONObject;

/**
 * A ticket's barcode in a dialog, opened from the ticket list's barcode link: the product name,
 * the barcode of the link's value (the ticket payload without one) and that value; back closes it
 * and the listener hears of the dismissal.
 */
public class ActionDialogFragment extends DialogFragment {

    private BoughtProduct product;
    private JSONObject link;
    private DialogInterface.OnClickListener dismissListener;
    private BarcodeGenerator generator;

    public static ActionDialogFragment create(FragmentActivity activity, FragmentManager manager,
                                              BoughtProduct product, JSONObject link,
                                              DialogInterface.OnClickListener dismissListener) {
        ActionDialogFragment dialog = new ActionDialogFragment();
        dialog.product = product;
        dialog.link = link;
        dialog.dismissListener = dismissListener;
        dialog.show(manager, "ActionDialogFragment");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BarcodeDialogBinding binding = BarcodeDialogBinding.inflate(inflater, container, false);
        if (product == null) {
            dismissAllowingStateLoss();
            return binding.getRoot();
        }
        String value = BarcodeGenerator.getBarcodeValue(link, product);
        String contentType = link.optString("type").equals("barcode") ? link.optString("content-type") : "";
        String type = contentType.isEmpty() ? product.typeNameOf(product.getBarcodeType()) : contentType;
        binding.title.setText(product.getProductName());
        binding.accountId.setText(value);
        generator = new BarcodeGenerator(inflater.getContext());
        try {
            binding.barcodeImage.setImageBitmap(generator.getBarcodeBitmap(product.getOwner().getCode(),
                    product.getProductName(), type, value, ""));
        } catch (Exception e) {
            Log.e("ActionDialogFragment", "barcode", e);
        }
        binding.backButton.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (generator != null) {
            generator.close();
        }
    }
}

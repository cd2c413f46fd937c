package app.location;

import java.util.ArrayList;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.purchase.PurchaseObject;

/**
 * The facade's product queries: asks the shop for the given products (consumershopproduct) and
 * answers them as a PurchaseObject with the consumer's account to pay with.
 */
public class Geolocation {

    public interface ProductCallback {
        boolean onResult(PurchaseObject purchaseObject, ApiResponse response);
    }

    public void queryProducts(ArrayList<String> ids, String externalShop, String identification, ProductCallback callback) {
        PaymentSdk sdk = PaymentSdk.getInstance();
        sdk.queryShopProducts(null, ids, externalShop, identification, response -> {
            PurchaseObject po = null;
            if (response.getStatus() == 1) {
                po = new PurchaseObject(response.getJson(), ids.isEmpty() ? null : ids.get(0));
                po.setAccount(sdk.getApiClient().getSelectedAccount());
            }
            return callback.onResult(po, response);
        });
    }
}

package app.purchase;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.model.PaymentAccount;
import app.model.Product;
import app.model.ProductListResult;

/**
 * The products a product query answered (consumershopproduct), the one being bought, and the
 * account picked to pay with; handed to the purchase screens in the PURCHASEOBJECT extra.
 */
public class PurchaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Product> products = new ArrayList<>();
    private Product product;
    private PaymentAccount account;
    private long refreshTime;
    private String requestedPurchaseId;
    private String productName;

    /** From the reply's data: its "product" list; the first product is the one bought. */
    public PurchaseObject(JSONObject data, String requestedPurchaseId) {
        this.requestedPurchaseId = requestedPurchaseId;
        products.addAll(new ProductListResult(data));
        product = products.isEmpty() ? null : products.get(0);
        refreshTime = data != null ? data.optLong("refresh_time", 0) : 0;
    }

    /** For a product whose JSON is at hand. */
    public PurchaseObject(Product product) {
        products.add(product);
        this.product = product;
        this.requestedPurchaseId = product.getId();
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public PaymentAccount getAccount() {
        return account;
    }

    public void setAccount(PaymentAccount account) {
        this.account = account;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public String getRequestedPurchaseId() {
        return requestedPurchaseId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}

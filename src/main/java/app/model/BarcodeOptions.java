package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One transaction of the consumer's basket: its id, code and value (the barcode's prefix and
 * number), the time it was made and the products bought in it.
 */
public class BarcodeOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String code = "";
    private String value = "";
    private long millis;
    private ArrayList<BoughtProduct> products = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    /** A transaction that holds products. */
    public boolean isValid() {
        return !products.isEmpty();
    }

    public ArrayList<BoughtProduct> getProducts() {
        return products;
    }

    /** The products become this transaction's. */
    public void setProducts(ArrayList<BoughtProduct> products) {
        this.products = products;
        for (BoughtProduct product : products) {
            product.setOwner(this);
        }
    }
}

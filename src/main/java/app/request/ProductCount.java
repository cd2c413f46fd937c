/*
 * Pairs a product with a quantity and turns lists of these pairs into the product payload of an
 * API request.
 */
package app.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.json.JsonBuilder;
import app.model.Product;
import app.parse.PayloadBuilder;

public class ProductCount implements Serializable {
    private static final long serialVersionUID = 123111L;
    private int count;
    private Product product;

    public ProductCount() {
    }

    /**
     * Sets the product field and appends each product's locations to the request's existing
     * location list. That list exists only when the ApiRequest constructor found location info;
     * without it, product locations are not added.
     */
    public static void addToPayload(ApiRequest<?> request, List<ProductCount> products) {
        ArrayList<Object> productPayload = toPayloadList(products);
        request.put("product", new PayloadBuilder().buildList(productPayload));
        ArrayList<Object> locationsList =
                (ArrayList<Object>) request.get("location");
        if (locationsList != null && products != null) {
            for (ProductCount productCount : products) {
                Product p = productCount.product;
                locationsList.addAll(p.getLocations());
            }
        }
    }

    /**
     * A null list yields an empty list.
     */
    public static ArrayList<Object> toPayloadList(List<ProductCount> products) {
        ArrayList<Object> productList = new ArrayList<Object>();
        if (products != null) {
            for (ProductCount item : products) {
                productList.add(item.toPayload());
            }
        }
        return productList;
    }

    /**
     * Each item becomes an object holding the product id and the count, built in a fresh
     * PayloadBuilder.
     */
    public Object toPayload() {
        JsonBuilder result = (new PayloadBuilder());
        synchronized (this) {
            result.reset();
            Product product = getProduct();
            result.put("id", product.getId());
            result.put("count", getCount());
            return result.build();
        }
    }

    public ProductCount(Product product, int count) {
        this.product = product;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public Product getProduct() {
        return product;
    }

}

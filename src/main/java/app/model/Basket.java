/*
 * Holds one order's line groups and the flat list of products gathered from them, along with the
 * order id and the timestamp the products are loaded under. setLineGroups rebuilds the product
 * list from each group in turn, and until it runs getProducts returns a fresh empty list. Group
 * lookup, product access and group replacement all synchronize on the basket, so they do not
 * interleave. Equality and hashing use only the order id.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.security.Clock;

public class Basket implements Serializable {

    private static final long serialVersionUID = 5632385478584609933L;

    private String orderId = "";
    private long timestamp;
    private long clockSkew;
    private ArrayList<BarcodeOptions> lineGroups;
    private ArrayList<BoughtProduct> products;

    /**
     * Linear scan that returns the first group whose id equals the given one. A null or empty id,
     * or no groups set yet, gives null.
     */
    public synchronized BarcodeOptions findGroupById(String id) {
        if (id != null && !id.isEmpty() && lineGroups != null) {
            for (BarcodeOptions group : lineGroups) {
                if (group != null) {
                    String gid = group.getId();
                    if (gid != null && gid.equals(id)) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

    public synchronized ArrayList<BoughtProduct> getProducts() {
        return lineGroups == null ? new ArrayList<BoughtProduct>() : products;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof Basket) {
            return getOrderId().equals(((Basket) o).getOrderId());
        }
        return false;

    }

    @Override
    public int hashCode() {
        String id = getOrderId();
        return id == null ? 0 : id.hashCode();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.clockSkew = timestamp - Clock.get().now();
    }

    public synchronized void setLineGroups(ArrayList<BarcodeOptions> lineGroups) {
        this.lineGroups = lineGroups;
        // The product list is rebuilt from scratch on each call, so products from earlier groups
        // never linger; order follows the groups, then each group's own products.
        products = new ArrayList<>();
        for (BarcodeOptions g : this.lineGroups) {
            this.products.addAll(g.getProducts());
        }
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

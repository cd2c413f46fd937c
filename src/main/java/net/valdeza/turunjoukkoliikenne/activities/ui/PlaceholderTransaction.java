/*
 * A BoughtProduct that is valid at every time and whose ticket group is a fixed JSON array of type
 * "placeholder".
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import app.model.BoughtProduct;

class PlaceholderTransaction extends BoughtProduct {
    @Override
    public boolean isValidAt(long time) {
        return true;
    }

    @Override
    public String getTicketGroup() {
        return "[{ \"type\" : \"placeholder\" }]";
    }
}

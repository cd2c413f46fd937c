package app.location;

import android.location.Address;

/**
 * A page of the ride-order wizard that shows the chosen start and end addresses; the wizard hands
 * both to the page each time it is shown. A null argument leaves the page's address unchanged.
 */
public interface AddressAwareFragment {
    void setAddresses(Address start, Address end);
}

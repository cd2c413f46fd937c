package app.common;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Uses raw Lists, so items are compared only through Object.equals and identity.
 */
public class ProductDiffCallback extends DiffUtil.Callback {
    private final List newList, oldList;

    public ProductDiffCallback( List oldList, List newList ) {
        this.newList = newList;
        this.oldList = oldList;
    }

    // Size of the old list
    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    // Size of the new list
    @Override
    public int getNewListSize() {
        return newList.size();
    }

    // Items compare equal by equals()
    @Override
    public boolean areContentsTheSame( int oldItemPosition, int newItemPosition ) {
        // equals() on the old item: a null element at oldItemPosition throws.
        return ( oldList.get( oldItemPosition ).equals( newList.get( newItemPosition ) ) );
    }

    // Both positions hold the very same object
    @Override
    public boolean areItemsTheSame( int oldItemPosition, int newItemPosition ) {
        // Reference identity, so equal but separate objects count as different here.
        return( oldList.get( oldItemPosition ) == newList.get( newItemPosition ) );
    }
}

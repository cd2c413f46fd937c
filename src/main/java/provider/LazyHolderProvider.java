/*
 * Dagger factory held as a lazily created singleton through a nested holder class; every get call
 * builds a new EventDownsampling.
 */
package provider;

import dagger.internal.Factory;

public final class LazyHolderProvider implements Factory<EventDownsampling> {

    public static LazyHolderProvider getInstance() {

        return InstanceHolder.instance;

    }

    private static final class InstanceHolder {

        private static final LazyHolderProvider instance = new LazyHolderProvider();

    }

    public static EventDownsampling create() {
        return new EventDownsampling();
    }

    @Override
    public EventDownsampling get() {
        return create();
    }
}

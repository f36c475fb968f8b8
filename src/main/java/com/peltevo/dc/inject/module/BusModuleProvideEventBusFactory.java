package com.peltevo.dc.inject.module;

import com.c.a.b_2;

import dagger.internal.Factory;

public final class BusModuleProvideEventBusFactory implements Factory<b_2> {
    private final BusModule module;

    public BusModuleProvideEventBusFactory(BusModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * Every call runs provideEventBus, which constructs a new b_2. Sharing one bus needs a caching
     * provider around this factory.
     */
    public b_2 get() {
        b_2 provided = module.provideEventBus();
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<b_2> create(BusModule module) {
        return new BusModuleProvideEventBusFactory(module);
    }
}

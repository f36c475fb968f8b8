package com.peltevo.dc.inject.module;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

public final class BusModuleProvideEventBusFactory implements Factory<Bus> {
    private final BusModule module;

    public BusModuleProvideEventBusFactory(BusModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * Every call runs provideEventBus, which constructs a new Bus. Sharing one bus needs a caching
     * provider around this factory.
     */
    public Bus get() {
        Bus provided = module.provideEventBus();
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<Bus> create(BusModule module) {
        return new BusModuleProvideEventBusFactory(module);
    }
}

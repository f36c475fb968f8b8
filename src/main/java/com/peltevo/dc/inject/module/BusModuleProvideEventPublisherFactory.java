/*
 * Dagger factory that asks busProvider for a Bus, passes it to BusModule.provideEventPublisher and
 * returns the publisher, refusing a null result.
 */
package com.peltevo.dc.inject.module;

import com.squareup.otto.Bus;
import com.peltevo.dc.event.EventPublisher;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BusModuleProvideEventPublisherFactory implements Factory<EventPublisher> {
    private final BusModule module;
    private final Provider<Bus> busProvider;

    public BusModuleProvideEventPublisherFactory(BusModule module, Provider<Bus> busProvider) {
        assert module != null;
        this.module = module;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    public EventPublisher get() {
        // Every call creates a new EventPublisher, and whether publishers share one Bus depends on
        // busProvider; BusModuleProvideEventBusFactory used directly would give each publisher a
        // fresh Bus.
        EventPublisher provided = module.provideEventPublisher(busProvider.get());
        // A null from the module fails here with NullPointerException instead of reaching the
        // injection site.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<EventPublisher> create(BusModule module, Provider<Bus> busProvider) {
        return new BusModuleProvideEventPublisherFactory(module, busProvider);
    }
}

/*
 * Builds the event Bus and an EventPublisher around a given Bus; the generated factories in this
 * package call these two methods.
 */
package com.peltevo.dc.inject.module;

import com.squareup.otto.Bus;
import com.peltevo.dc.event.EventPublisher;

import javax.inject.Singleton;

public class BusModule {
    @Singleton
    public Bus provideEventBus() {
        return new Bus();
    }

    @Singleton
    public EventPublisher provideEventPublisher(Bus bus) {
        return new EventPublisher(bus);
    }
}

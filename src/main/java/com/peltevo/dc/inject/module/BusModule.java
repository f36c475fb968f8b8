package com.peltevo.dc.inject.module;

import com.c.a.b_2;
import com.peltevo.dc.event.EventPublisher;

import javax.inject.Singleton;

public class BusModule {
    @Singleton
    public b_2 provideEventBus() {
        return new b_2();
    }

    @Singleton
    public EventPublisher provideEventPublisher(b_2 bus) {
        return new EventPublisher(bus);
    }
}

package com.peltevo.dc.event;

import com.squareup.otto.Bus;
import com.peltevo.dc.base.log.ObjectUtils;

public final class EventPublisher implements Events {
    private final Bus bus;

    public EventPublisher(Bus bus) {
        this.bus = bus;
    }

    /**
     * Events that fail ObjectUtils.isValid are dropped without notice. Subscribers receive the
     * StickyEvent wrapper, not the raw object.
     */
    public void postSticky(Object event) {
        if (ObjectUtils.isValid(event)) {
            bus.post(new StickyEvent<>(event));
        }
    }

    public void postPlain(Object event) {
        if (ObjectUtils.isValid(event)) {
            bus.post(new PlainEvent<>(event));
        }
    }

    /**
     * Registers the object's @Subscribe methods on the bus (ExActivity.onCreate); unregister
     * removes them. To publish a value, use postPlain or postSticky.
     */
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}

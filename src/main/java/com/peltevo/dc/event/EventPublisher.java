package com.peltevo.dc.event;

import com.c.a.b_2;
import com.peltevo.dc.base.log.ObjectUtils;

public final class EventPublisher implements Events {
    private final b_2 bus;

    public EventPublisher(b_2 bus) {
        this.bus = bus;
    }

    /**
     * Events that fail ObjectUtils.isValid are dropped without notice. Subscribers receive the
     * StickyEvent wrapper, not the raw object.
     */
    public void postSticky(Object event) {
        if (ObjectUtils.isValid(event)) {
            bus.c(new StickyEvent<>(event));
        }
    }

    public void postPlain(Object event) {
        if (ObjectUtils.isValid(event)) {
            bus.c(new PlainEvent<>(event));
        }
    }

    /**
     * Unlike postSticky and postPlain, this passes the event through unchecked and unwrapped.
     */
    public void post(Object event) {
        bus.a(event);
    }

    public void remove(Object event) {
        bus.b(event);
    }
}

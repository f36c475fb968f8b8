/*
 * Generic holder classes that each carry one final value; EventPublisher wraps posted objects in
 * PlainEvent or StickyEvent, so bus subscribers pick one kind by parameter type.
 */
package com.peltevo.dc.event;

public interface Events {

    class WrappedEvent<T> {
        public final T value;

        public WrappedEvent(T value) {
            this.value = value;
        }
    }

    class PlainEvent<T> {
        public final T value;

        public PlainEvent(T value) {
            this.value = value;
        }

    }

    class StickyEvent<T> {
        public final T value;

        public StickyEvent(T value) {
            this.value = value;
        }
    }
}

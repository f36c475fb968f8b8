/*
 * Dagger factory that takes a Context and an EventPublisher from its providers and hands both to
 * DataModule.provideLocationController, which builds and binds the controller. The constructor's
 * non-null checks are asserts, so they apply only when assertions are enabled; otherwise a null
 * provider is stored and fails inside get(). A null controller from the module is refused with
 * NullPointerException.
 */
package com.peltevo.dc.inject.module;

import android.content.Context;

import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.interfaces.LocationController;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class DataModuleProvideLocationControllerFactory implements Factory<LocationController> {
    private final DataModule module;
    private final Provider<Context> contextProvider;
    /**
     * Read on every get() call; with a non-caching provider, each controller would get its own new
     * EventPublisher.
     */
    private final Provider<EventPublisher> eventPublisherProvider;

    public DataModuleProvideLocationControllerFactory(DataModule module, Provider<Context> contextProvider, Provider<EventPublisher> eventPublisherProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert eventPublisherProvider != null;
        this.eventPublisherProvider = eventPublisherProvider;
    }

    /**
     * Context is fetched before the EventPublisher, in the order of provideLocationController's parameters.
     * Each call builds and binds a new controller, so two get() calls bind the location service
     * twice.
     */
    public LocationController get() {
        LocationController provided = module.provideLocationController(contextProvider.get(), eventPublisherProvider.get());
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LocationController> create(DataModule module, Provider<Context> contextProvider, Provider<EventPublisher> eventPublisherProvider) {
        return new DataModuleProvideLocationControllerFactory(module, contextProvider, eventPublisherProvider);
    }
}

/*
 * Adapts ServiceModule to Dagger's Factory: get() calls provideService(), which returns the
 * module's service or throws NullPointerException with a fixed message when it is null.
 */
package com.peltevo.dc.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.peltevo.dc.service.GeIntentService;

public final class ServiceModuleProvideServiceFactory implements Factory {
    private static final boolean assertionsOff;
    private final ServiceModule module;
    
    static {
        // Because assertionsOff is fixed at true, the constructor accepts a null module without
        // error, and the failure appears only when provideService dereferences it.
        assertionsOff = true;
    }

    public ServiceModuleProvideServiceFactory(ServiceModule module) {
        if(!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    public GeIntentService provideService() {
        return Preconditions.checkNotNull(this.module.provideService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<GeIntentService> create(ServiceModule module) {
        return new ServiceModuleProvideServiceFactory(module);
    }

    public Object get() {
        return this.provideService();
    }
}

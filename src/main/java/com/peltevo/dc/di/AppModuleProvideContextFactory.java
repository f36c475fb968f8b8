/*
 * Adapts AppModule to Dagger's Factory: get() calls provideContext(), which returns the module's
 * Application or throws NullPointerException with a fixed message when it is null.
 */
package com.peltevo.dc.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

public final class AppModuleProvideContextFactory implements Factory {

    private static final boolean assertionsOff;
    private final AppModule module;
    
    static {
        // Because assertionsOff is fixed at true, the constructor stores module unchecked, so a
        // null module fails only when provideContext dereferences it.
        assertionsOff = true;
    }

    public AppModuleProvideContextFactory(AppModule module) {
        if(!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    public Context provideContext() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module) {
        return new AppModuleProvideContextFactory(module);
    }

    public Object get() {
        return this.provideContext();
    }
}

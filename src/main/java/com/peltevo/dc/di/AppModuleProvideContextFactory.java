package com.peltevo.dc.di;

import android.content.Context;

/**
 * Hands out the module's Context; get() just forwards to provideContext().
 */
public final class AppModuleProvideContextFactory implements a.a.b_2 {

    private static final boolean assertionsOff;
    private final AppModule module;
    
    static {
        assertionsOff = true;
    }

    public AppModuleProvideContextFactory(AppModule module) {
        // assertionsOff is always true, so this never throws and a null module is stored as given.
        if(!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    public Context provideContext() {
        return a.a.c_2.a(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<Context> create(AppModule module) {
        return new AppModuleProvideContextFactory(module);
    }

    public Object get() {
        return this.provideContext();
    }
}

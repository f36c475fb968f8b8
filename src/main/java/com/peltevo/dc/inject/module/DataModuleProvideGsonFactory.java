/*
 * Dagger factory whose get() returns module.provideGson(), a new default Gson per call, with no
 * caching of its own.
 */
package com.peltevo.dc.inject.module;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class DataModuleProvideGsonFactory implements Factory<Gson> {
    private final DataModule module;

    public DataModuleProvideGsonFactory(DataModule module) {
        assert module != null;
        this.module = module;
    }

    public Gson get() {
        Gson provided = module.provideGson();
        // A null from the module becomes an immediate NullPointerException rather than a null
        // injection.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<Gson> create(DataModule module) {
        return new DataModuleProvideGsonFactory(module);
    }
}

/*
 * Dagger factory that takes the Context from contextProvider and passes it to
 * DataModule.provideMessageProvider, returning the MessageProvider it builds.
 */
package com.peltevo.dc.inject.module;

import android.content.Context;

import com.peltevo.dc.interfaces.MessageProvider;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class DataModuleProvideMessageProviderFactory implements Factory<MessageProvider> {
    private final DataModule module;
    /**
     * Read on each get() call, so the resolver receives whatever Context this provider returns at
     * that moment.
     */
    private final Provider<Context> contextProvider;

    public DataModuleProvideMessageProviderFactory(DataModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        // These asserts are checked only with assertions enabled; otherwise a null provider is
        // kept and first fails inside get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    /**
     * Each call runs provideMessageProvider again, building a new ErrorMessageResolver around the
     * current Context; nothing is cached here.
     */
    public MessageProvider get() {
        MessageProvider provided = module.provideMessageProvider(contextProvider.get());
        // A null from the module is turned into a NullPointerException with a fixed message
        // instead of being returned.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<MessageProvider> create(DataModule module, Provider<Context> contextProvider) {
        return new DataModuleProvideMessageProviderFactory(module, contextProvider);
    }
}

/*
 * Adapts ActivityModule to Dagger's Factory so the component can wrap it in a caching provider.
 * get() delegates to provideActivity(), which returns the module's activity or throws
 * NullPointerException with a fixed message when that activity is null.
 */
package com.peltevo.dc.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.peltevo.dc.activity.ExActivity;

public final class ActivityModuleProvideActivityFactory implements Factory {
    private static final boolean assertionsOff;
    private final ActivityModule module;
    
    static {
        // Because assertionsOff is fixed at true, the constructor never checks module, so a null
        // module surfaces later as a NullPointerException in provideActivity.
        assertionsOff = true;
    }

    public ActivityModuleProvideActivityFactory(ActivityModule module) {
        if(!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    public ExActivity provideActivity() {
        return Preconditions.checkNotNull(module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ExActivity> create(ActivityModule module) {
        return new ActivityModuleProvideActivityFactory(module);
    }

    public Object get() {
        return this.provideActivity();
    }
}

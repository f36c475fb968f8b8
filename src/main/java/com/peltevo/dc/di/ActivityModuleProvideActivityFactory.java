package com.peltevo.dc.di;

import com.peltevo.dc.activity.ExActivity;

/**
 * Hands out the module's ExActivity; get() just forwards to provideActivity().
 */
public final class ActivityModuleProvideActivityFactory implements a.a.b_2 {
    private static final boolean assertionsOff;
    private final ActivityModule module;
    
    static {
        assertionsOff = true;
    }

    public ActivityModuleProvideActivityFactory(ActivityModule module) {
        // assertionsOff is always true, so this check never throws and a null module is stored as
        // given.
        if(!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    public ExActivity provideActivity() {
        return a.a.c_2.a(module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<ExActivity> create(ActivityModule module) {
        return new ActivityModuleProvideActivityFactory(module);
    }

    public Object get() {
        return this.provideActivity();
    }
}

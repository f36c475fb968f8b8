/*
 * Holds the Application and hands it out as the Context; @Singleton marks that result as one
 * shared instance per component.
 */
package com.peltevo.dc.di;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

public class AppModule {

    private Application application;
    public AppModule(Application application) {
        this.application = application;
    }

    @Singleton
    public Context provideContext() {
        return application;
    }
}

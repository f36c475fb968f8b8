/*
 * Root component that creates an activity or service subcomponent from the module it is given.
 */
package com.peltevo.dc.di;

import javax.inject.Singleton;

@Singleton
public interface AppComponent {
    ActivitySubcomponent activitySubcomponent(ActivityModule module);

    ServiceSubcomponent serviceSubcomponent(ServiceModule module);
}

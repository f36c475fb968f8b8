/*
 * Holds one GeIntentService given at construction and returns that same instance from
 * provideService.
 */
package com.peltevo.dc.di;

import com.peltevo.dc.service.GeIntentService;

public class ServiceModule {

    private final GeIntentService service;

    public ServiceModule(GeIntentService service) {
        this.service = service;
    }

    public GeIntentService provideService() {
        return service;
    }
}

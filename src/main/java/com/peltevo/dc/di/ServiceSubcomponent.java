/*
 * Injection entry point that fills the fields of a GeIntentService.
 */
package com.peltevo.dc.di;

import com.peltevo.dc.service.GeIntentService;

public interface ServiceSubcomponent {
    void inject(GeIntentService target);
}

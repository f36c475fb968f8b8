/*
 * Builds the app's object graph. The builder collects or defaults four modules, initialize turns
 * their provide methods into cached providers, and two subcomponent classes reuse those providers
 * to fill fields of activities, station sync tasks and a service. Each provider is wrapped by
 * DoubleCheck, so within one component each shared object is created once, on first request, and
 * then reused by every injection. Subcomponents read the outer component's provider fields rather
 * than holding copies, so objects are shared across all subcomponents of the same component.
 */
package com.peltevo.dc.di;

import com.squareup.otto.Bus;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import android.content.Context;

import com.peltevo.dc.activity.ExActivity;
import com.peltevo.dc.activity.ExActivity_MembersInjector;
import com.peltevo.dc.inject.module.BusModule;
import com.peltevo.dc.inject.module.BusModuleProvideEventBusFactory;
import com.peltevo.dc.inject.module.BusModuleProvideEventPublisherFactory;
import com.peltevo.dc.inject.module.DataModule;
import com.peltevo.dc.inject.module.DataModuleProvideLocationControllerFactory;
import com.peltevo.dc.inject.module.DataModuleProvideGsonFactory;
import com.peltevo.dc.inject.module.DataModuleProvideMessageProviderFactory;
import com.peltevo.dc.inject.module.HttpModule;
import com.peltevo.dc.inject.module.HttpModuleProvideOkHttpClientFactory;
import com.peltevo.dc.inject.module.HttpModuleProvideApiServiceFactory;
import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.http.ApiService;
import com.peltevo.dc.interfaces.LocationController;
import com.peltevo.dc.interfaces.MessageProvider;
import com.peltevo.dc.service.GeIntentService;
import com.peltevo.dc.service.GeIntentServiceMembersInjector;
import com.peltevo.dc.sync.StationSyncTask;
import com.peltevo.dc.sync.StationSyncTaskMembersInjector;
import com.google.gson.Gson;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {

    /**
     * Set to true in the static block, so the constructor skips its null check on builder. build()
     * is the only caller and always passes itself.
     */
    private static final boolean assertionsOff;
    /**
     * Each provider field is assigned once in initialize before the constructor returns, and is
     * only read after that, including by the inner subcomponent classes.
     */
    private Provider<Context> contextProvider;
    private Provider<Bus> busProvider;
    private Provider<EventPublisher> eventPublisherProvider;
    private Provider<MessageProvider> messageProviderProvider;
    private Provider<LocationController> locationControllerProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Gson> gsonProvider;
    private Provider<ApiService> apiServiceProvider;
    
    static {
        assertionsOff = true;
    }

    private DaggerAppComponent(DaggerAppComponent.AppComponentBuilder builder) {
        if(!assertionsOff && builder == null) {
            throw new AssertionError();
        } else {
            this.initialize(builder);
        }
    }

    /**
     * Starting point: call appModule(...) and then build(). The constructor is private, so this is
     * the only way to get an instance.
     */
    public static DaggerAppComponent.AppComponentBuilder builder() {
        return new DaggerAppComponent.AppComponentBuilder();
    }

    /**
     * Order matters: each provider is made after the providers it takes. The event publisher needs
     * busProvider, and the API service needs the bus, OkHttp and Gson providers. Moving a
     * line above its inputs would pass a null provider.
     */
    private void initialize(final DaggerAppComponent.AppComponentBuilder builder) {
        // DoubleCheck.provider caches the first value from the wrapped factory, so provideContext
        // runs at most once here and every consumer below gets the same Application.
        this.contextProvider = DoubleCheck.provider(AppModuleProvideContextFactory.create(builder.appModule));
        this.busProvider = DoubleCheck.provider(BusModuleProvideEventBusFactory.create(builder.busModule));
        this.eventPublisherProvider = DoubleCheck.provider(BusModuleProvideEventPublisherFactory.create(builder.busModule, this.busProvider));
        this.messageProviderProvider = DoubleCheck.provider(DataModuleProvideMessageProviderFactory.create(builder.dataModule, this.contextProvider));
        this.locationControllerProvider = DoubleCheck.provider(DataModuleProvideLocationControllerFactory.create(builder.dataModule, this.contextProvider, this.eventPublisherProvider));
        this.okHttpClientProvider = DoubleCheck.provider(HttpModuleProvideOkHttpClientFactory.create(builder.httpModule, this.contextProvider));
        this.gsonProvider = DoubleCheck.provider(DataModuleProvideGsonFactory.create(builder.dataModule));
        this.apiServiceProvider = DoubleCheck.provider(HttpModuleProvideApiServiceFactory.create(builder.httpModule, this.busProvider, this.okHttpClientProvider, this.gsonProvider));
    }

    /**
     * Each call returns a new subcomponent with its own injectors, but those injectors draw on
     * this component's cached providers. Two activities injected through separate subcomponents
     * therefore get the same ApiService.
     */
    public ActivitySubcomponent activitySubcomponent(ActivityModule module) {
        return new DaggerAppComponent.ActivitySubcomponentImpl(module);
    }

    /**
     * Same pattern as activitySubcomponent: each call makes a new subcomponent that shares this
     * component's ApiService provider.
     */
    public ServiceSubcomponent serviceSubcomponent(ServiceModule module) {
        return new DaggerAppComponent.ServiceSubcomponentImpl(module);
    }

    private final class ServiceSubcomponentImpl implements ServiceSubcomponent {
        private final ServiceModule serviceModule;
        private MembersInjector<GeIntentService> serviceMembersInjector;
        private Provider<GeIntentService> geIntentServiceProvider;

        /**
         * The service injector needs only the outer apiServiceProvider.
         */
        private ServiceSubcomponentImpl(ServiceModule module) {
            // checkNotNull throws NullPointerException at once on a null module, unlike the
            // factory constructors, whose null check is skipped.
            this.serviceModule = Preconditions.checkNotNull(module);
            this.initialize();
        }

        private void initialize() {
            this.serviceMembersInjector = GeIntentServiceMembersInjector.create(apiServiceProvider);
            // Wrapping in DoubleCheck means the module's service is fetched once and then reused
            // within this subcomponent.
            this.geIntentServiceProvider = DoubleCheck.provider(ServiceModuleProvideServiceFactory.create(this.serviceModule));
        }

        @Override
        public void inject(GeIntentService service) {
            this.serviceMembersInjector.injectMembers(service);
        }
    }

    private final class ActivitySubcomponentImpl implements ActivitySubcomponent {
        private final ActivityModule activityModule;
        private MembersInjector<ExActivity> activityMembersInjector;
        private MembersInjector<StationSyncTask> stationSyncTaskMembersInjector;
        private Provider<ExActivity> activityProvider;

        private ActivitySubcomponentImpl(ActivityModule module) {
            this.activityModule = Preconditions.checkNotNull(module);
            this.initialize();
        }

        private void initialize() {
            // All four providers are the outer cached ones, so every ExActivity injected through
            // this component shares one EventPublisher, MessageProvider, LocationController and
            // ApiService.
            this.activityMembersInjector = ExActivity_MembersInjector.create( eventPublisherProvider, messageProviderProvider, locationControllerProvider, apiServiceProvider);
            // Uses the same OkHttp and Gson providers that apiServiceProvider was built from, so a
            // StationSyncTask sees the same client and Gson instances handed to the ApiService
            // factory.
            this.stationSyncTaskMembersInjector = StationSyncTaskMembersInjector.create(okHttpClientProvider, gsonProvider);
            this.activityProvider = DoubleCheck.provider(ActivityModuleProvideActivityFactory.create(this.activityModule));
        }

        @Override
        public void inject(ExActivity activity) {
            this.activityMembersInjector.injectMembers(activity);
        }

        @Override
        public void inject(StationSyncTask task) {
            this.stationSyncTaskMembersInjector.injectMembers(task);
        }
    }


    /**
     * Only appModule has a setter; the bus, data and HTTP modules are always created in build()
     * with their no-argument constructors.
     */
    public static final class AppComponentBuilder {

        private HttpModule httpModule;

        private DataModule dataModule;

        private BusModule busModule;

        private AppModule appModule;

        private AppComponentBuilder() {
        }

        public DaggerAppComponent.AppComponentBuilder appModule(AppModule module) {
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * Throws IllegalStateException if appModule(...) was never called. The defaults are stored
         * in the builder's fields, so a second build() on the same builder reuses those module
         * objects. It still creates a new component with new DoubleCheck providers, so the two
         * components keep separate caches.
         */
        public AppComponent build() {
            if(this.appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            } else {
                if(this.busModule == null) {
                    this.busModule = new BusModule();
                }

                if(this.dataModule == null) {
                    this.dataModule = new DataModule();
                }

                if(this.httpModule == null) {
                    this.httpModule = new HttpModule();
                }

                return new DaggerAppComponent(this);
            }
        }
    }
}

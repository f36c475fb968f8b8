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
import com.peltevo.dc.inject.module.DataModuleProvideBusStoreFactory;
import com.peltevo.dc.inject.module.DataModuleProvideGsonFactory;
import com.peltevo.dc.inject.module.DataModuleProvideLocalStoreFactory;
import com.peltevo.dc.inject.module.HttpModule;
import com.peltevo.dc.inject.module.HttpModuleProvideOkHttpClientFactory;
import com.peltevo.dc.inject.module.HttpModuleProvideServiceFactory;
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

/**
 * Builds the app-wide providers once and shares them with every activity and service subcomponent
 * created from it.
 */
public final class DaggerAppComponent implements AppComponent {

    private static final boolean assertionsOff;
    private Provider<Context> contextProvider;
    /**
     * Field names do not match what they hold: appCacheProvider comes from the BusModule event bus
     * factory, userRepositoryProvider holds the EventPublisher, preferenceStoreProvider the
     * MessageProvider and accountStoreProvider the LocationController.
     */
    private Provider<Bus> appCacheProvider;
    private Provider<EventPublisher> userRepositoryProvider;
    private Provider<MessageProvider> preferenceStoreProvider;
    private Provider<LocationController> accountStoreProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Gson> gsonProvider;
    private Provider<ApiService> apiClientProvider;
    
    static {
        assertionsOff = true;
    }

    /**
     * Only build() calls this, passing itself, so the builder is never null here.
     */
    private DaggerAppComponent(DaggerAppComponent.AppComponentBuilder builder) {
        if(!assertionsOff && builder == null) {
            throw new AssertionError();
        } else {
            this.initialize(builder);
        }
    }

    public static DaggerAppComponent.AppComponentBuilder builder() {
        return new DaggerAppComponent.AppComponentBuilder();
    }

    /**
     * Order matters: each provider is made after the providers it takes. The event publisher needs
     * appCacheProvider, and the API service needs the cache, OkHttp and Gson providers. Moving a
     * line above its inputs would pass a null provider.
     */
    private void initialize(final DaggerAppComponent.AppComponentBuilder builder) {
        this.contextProvider = DoubleCheck.provider(AppModuleProvideContextFactory.create(builder.appModule));
        this.appCacheProvider = DoubleCheck.provider(BusModuleProvideEventBusFactory.create(builder.networkModule));
        this.userRepositoryProvider = DoubleCheck.provider(BusModuleProvideEventPublisherFactory.create(builder.networkModule, this.appCacheProvider));
        this.preferenceStoreProvider = DoubleCheck.provider(DataModuleProvideLocalStoreFactory.create(builder.storageModule, this.contextProvider));
        this.accountStoreProvider = DoubleCheck.provider(DataModuleProvideBusStoreFactory.create(builder.storageModule, this.contextProvider, this.userRepositoryProvider));
        this.okHttpClientProvider = DoubleCheck.provider(HttpModuleProvideOkHttpClientFactory.create(builder.appInfoModule, this.contextProvider));
        this.gsonProvider = DoubleCheck.provider(DataModuleProvideGsonFactory.create(builder.storageModule));
        this.apiClientProvider = DoubleCheck.provider(HttpModuleProvideServiceFactory.create(builder.appInfoModule, this.appCacheProvider, this.okHttpClientProvider, this.gsonProvider));
    }

    /**
     * Each call makes a new subcomponent with its own injectors, while the app-wide providers are
     * reused rather than rebuilt.
     */
    public ActivitySubcomponent activitySubcomponent(ActivityModule module) {
        return new DaggerAppComponent.ActivitySubcomponentImpl(module);
    }

    public ServiceSubcomponent serviceSubcomponent(ServiceModule module) {
        return new DaggerAppComponent.ServiceSubcomponentImpl(module);
    }

    private final class ServiceSubcomponentImpl implements ServiceSubcomponent {
        private final ServiceModule serviceModule;
        private MembersInjector<GeIntentService> serviceMembersInjector;
        private Provider<GeIntentService> geIntentServiceProvider;

        /**
         * The service injector needs only the outer apiClientProvider.
         */
        private ServiceSubcomponentImpl(ServiceModule module) {
            this.serviceModule = Preconditions.checkNotNull(module);
            this.initialize();
        }

        private void initialize() {
            this.serviceMembersInjector = GeIntentServiceMembersInjector.create(apiClientProvider);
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
        private MembersInjector<StationSyncTask> eventHandlerMembersInjector;
        private Provider<ExActivity> activityProvider;

        private ActivitySubcomponentImpl(ActivityModule module) {
            this.activityModule = Preconditions.checkNotNull(module);
            this.initialize();
        }

        private void initialize() {
            // The activity injector takes the shared publisher, message, location and API
            // providers; StationSyncTask gets only the OkHttp client and Gson.
            this.activityMembersInjector = ExActivity_MembersInjector.create( userRepositoryProvider, preferenceStoreProvider, accountStoreProvider, apiClientProvider);
            this.eventHandlerMembersInjector = StationSyncTaskMembersInjector.create(okHttpClientProvider, gsonProvider);
            this.activityProvider = DoubleCheck.provider(ActivityModuleProvideActivityFactory.create(this.activityModule));
        }

        @Override
        public void inject(ExActivity activity) {
            this.activityMembersInjector.injectMembers(activity);
        }

        @Override
        public void inject(StationSyncTask eventHandler) {
            this.eventHandlerMembersInjector.injectMembers(eventHandler);
        }
    }


    public static final class AppComponentBuilder {

        /**
         * Field names do not match types: appInfoModule is an HttpModule, storageModule a
         * DataModule and networkModule a BusModule.
         */
        private HttpModule appInfoModule;

        private DataModule storageModule;

        private BusModule networkModule;

        private AppModule appModule;

        private AppComponentBuilder() {
        }

        public DaggerAppComponent.AppComponentBuilder appModule(AppModule module) {
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * appModule is the only required module and the only one with a setter, so the other three
         * are always created here with their default constructors. A missing appModule throws
         * IllegalStateException naming the class.
         */
        public AppComponent build() {
            if(this.appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            } else {
                if(this.networkModule == null) {
                    this.networkModule = new BusModule();
                }

                if(this.storageModule == null) {
                    this.storageModule = new DataModule();
                }

                if(this.appInfoModule == null) {
                    this.appInfoModule = new HttpModule();
                }

                return new DaggerAppComponent(this);
            }
        }
    }
}

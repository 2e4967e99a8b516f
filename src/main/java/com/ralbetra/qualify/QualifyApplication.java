/*
 * Application entry point: it starts the Branch auto instance and builds the Dagger AppComponent
 * from the storage, app, API and service modules once per process. Activities reach the component
 * through getAppComponent to inject their fields.
 */
package com.ralbetra.qualify;

import android.app.Application;

import com.ralbetra.qualify.core.AppComponent;
import com.ralbetra.qualify.core.AppModule;
import com.ralbetra.qualify.core.DaggerAppComponent;
import com.ralbetra.qualify.core.ServiceModule;
import com.ralbetra.qualify.core.ApiModule;
import com.ralbetra.qualify.core.StorageModule;

import io.branch.referral.Branch;

public class QualifyApplication extends Application {

    private AppComponent appComponent;

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * appComponent is null until this method has run, so getAppComponent must not be called before
     * then.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Branch.getAutoInstance(this);

        DaggerAppComponent.AppComponentBuilder builder = DaggerAppComponent.builder();
        builder.storageModule(new StorageModule());
        builder.appModule(new AppModule(getApplicationContext()));
        builder.apiModule(new ApiModule());
        builder.serviceModule(new ServiceModule());
        appComponent = builder.build();
    }
}

package com.ralbetra.qualify.core;

import com.ralbetra.qualify.QualifyApplication;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/**
 * The run's own wiring, the part a device's network plays: builds the app's component as
 * QualifyApplication does, with an ApiModule whose client takes the study hosts to the stubs/
 * replacement, and hands it to the application.
 */
public final class DeviceNetwork {

    private DeviceNetwork() {
    }

    public static void connect(QualifyApplication application, OkHttpClient client) throws ReflectiveOperationException {
        AppComponent component = DaggerAppComponent.builder()
                .appModule(new AppModule(application.getApplicationContext()))
                .apiModule(new ApiModule() {
                    @Override
                    OkHttpClient provideOkHttpClient() {
                        return client;
                    }
                })
                .build();
        Field appComponent = QualifyApplication.class.getDeclaredField("appComponent");
        appComponent.setAccessible(true);
        appComponent.set(application, component);
    }
}

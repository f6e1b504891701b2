/*
 * Application subclass that installs multidex support before anything else runs. On creation it
 * turns on crash report collection and then builds the dependency component once. Screens reach
 * that component through the public field or its getter to inject themselves.
 */
package io.talvalor.android;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.talvalor.android.di.AppComponent;
import io.talvalor.android.di.AppModule;
import io.talvalor.android.di.DaggerAppComponent;

public final class TalvaLorApplication extends Application {

    /**
     * Null until onCreate assigns it, so anything reading it earlier gets null.
     */
    public AppComponent appComponent;

    public final AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        appComponent = DaggerAppComponent.builder()
            .appModule(new AppModule(this))
            .build();
    }
}

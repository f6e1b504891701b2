/*
 * Wraps the status request so it runs on the IO scheduler and delivers its result on the Android
 * main thread.
 */
package io.talvalor.android.data;

import io.talvalor.android.model.AppStatus;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Repository for the app status
 */
public final class AppStatusRepository {

    private final RestService restService;

    public AppStatusRepository(RestService restService) {
        this.restService = restService;
    }

    /**
     * No request is sent until the returned Single is subscribed.
     */
    public final Single<AppStatus> fetchAppStatus() {
        return restService.getAppStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }
}

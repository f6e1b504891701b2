/*
 * Declares the two GET endpoints, resolved against the client's base URL, each returning a
 * single-result Rx type: the hospital list and the app status notification.
 */
package io.talvalor.android.data;

import io.talvalor.android.model.AppStatus;
import io.talvalor.android.model.Hospital;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

/**
 * Interface for the REST service
 */
public interface RestService {
    @GET("lazio/v2")
    Single<List<Hospital>> getHospitals();

    @GET("static/notification.json")
    Single<AppStatus> getAppStatus();
}

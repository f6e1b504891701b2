/*
 * Passes the activity's lifecycle on to the two repositories. onResume asks for the hospital list
 * without forcing it, and appStatus turns the status fetch into a Maybe. onCreate and onDestroy do
 * nothing, so calling them in any order has no effect.
 */
package io.talvalor.android.view.main

import io.reactivex.Maybe
import io.talvalor.android.data.AppStatusRepository
import io.talvalor.android.data.HospitalsRepository
import io.talvalor.android.model.AppStatus

/**
 * Presenter of MainActivity. The repositories are shared by the whole app, so they are not
 * disposed when the activity goes.
 */
class MainPresenter(
    private val appStatusRepository: AppStatusRepository,
    private val hospitalsRepository: HospitalsRepository
) {

    /**
     * A status that can't be fetched completes empty, so subscribers need no error handler.
     */
    fun appStatus(): Maybe<AppStatus> = appStatusRepository.fetchAppStatus().toMaybe().onErrorComplete()

    fun onCreate() {}

    /**
     * Fetches the list unless the last one is less than five minutes old.
     */
    fun onResume() = hospitalsRepository.fetchHospitals(false)

    fun onDestroy() {}
}

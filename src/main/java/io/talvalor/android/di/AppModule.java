/*
 * Supplies the object graph by hand: a REST service built from a fresh ApiClient, two repositories
 * built around the service they are given, and a MainPresenter built from both repositories. The
 * constructor keeps nothing from the application it receives.
 */
package io.talvalor.android.di;

import io.talvalor.android.TalvaLorApplication;
import io.talvalor.android.data.ApiClient;
import io.talvalor.android.data.AppStatusRepository;
import io.talvalor.android.data.HospitalsRepository;
import io.talvalor.android.data.RestService;
import io.talvalor.android.view.main.MainPresenter;

public final class AppModule {

    public AppModule(TalvaLorApplication application) {
    }

    /**
     * Each call builds a new Retrofit instance; the service is shared only because the component
     * caches the first result.
     */
    public final RestService provideRestService() {
        return new ApiClient().createRestService();
    }

    public final AppStatusRepository provideAppStatusRepository(RestService restService) {
        return new AppStatusRepository(restService);
    }

    public final HospitalsRepository provideHospitalsRepository(RestService restService) {
        return new HospitalsRepository(restService);
    }

    public final MainPresenter provideMainPresenter(
        AppStatusRepository appStatusRepository,
        HospitalsRepository hospitalsRepository
    ) {
        return new MainPresenter(appStatusRepository, hospitalsRepository);
    }
}

/*
 * Keeps the hospital list fetched from the REST service and shares it through a subject that
 * replays the latest list to each new subscriber. Request failures are pushed as message strings
 * on a separate stream. fetchHospitals throttles requests unless forced, findHospital searches
 * whatever list last arrived, and dispose cancels pending requests.
 */
package io.talvalor.android.data;

import io.talvalor.android.model.Hospital;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Repository for the hospitals
 */
public final class HospitalsRepository {

    private final RestService restService;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final BehaviorSubject<List<Hospital>> hospitalsSubject = BehaviorSubject.create();
    private final PublishSubject<String> errors = PublishSubject.create();

    /**
     * Zero until the first successful fetch, so the first unforced call always passes the age
     * check; it is set only on success, so after a failure the next call retries at once.
     */
    private long lastUpdateTime;

    public HospitalsRepository(RestService restService) {
        this.restService = restService;
    }

    public final BehaviorSubject<List<Hospital>> getHospitalsSubject() {
        return hospitalsSubject;
    }

    public final PublishSubject<String> getErrors() {
        return errors;
    }

    /**
     * For example, a call 200000 ms after the last success is skipped unless forced, because
     * 200000 is below 300000; a call at 300000 ms or later fetches again.
     */
    public final void fetchHospitals(boolean force) {
        // Without force, a list fetched less than five minutes ago is reused
        if (force || System.currentTimeMillis() - lastUpdateTime >= 300000L)
            compositeDisposable.add(
                restService.getHospitals()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        hospitals -> { hospitalsSubject.onNext(hospitals); lastUpdateTime = System.currentTimeMillis(); },
                        throwable -> {
                            // A throwable without a message is reported as an empty string, since
                            // Rx subjects reject null items.
                            String message = throwable.getMessage();
                            errors.onNext(message == null ? "" : message);
                        }
                    )
            );
    }

    /**
     * Returns null when no list has arrived yet or no id matches; hospitalId must not be null
     * because equals is called on it.
     */
    public final Hospital findHospital(String hospitalId) {
        List<Hospital> hospitals = hospitalsSubject.getValue();
        if (hospitals == null) {
            return null;
        }
        for (Hospital hospital : hospitals) {
            if (hospitalId.equals(hospital.getId())) {
                return hospital;
            }
        }
        return null;
    }

    /**
     * A disposed CompositeDisposable stays disposed, so requests added by later fetchHospitals
     * calls are disposed at once and deliver nothing.
     */
    public final void dispose() {
        compositeDisposable.dispose();
    }
}

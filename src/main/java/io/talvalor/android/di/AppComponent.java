/*
 * Lists the injection entry points: each method fills the dependencies of one screen, so an
 * activity or fragment passes itself in to receive its injected fields.
 */
package io.talvalor.android.di;

import io.talvalor.android.view.HospitalDetailsActivity;
import io.talvalor.android.view.main.HospitalsListFragment;
import io.talvalor.android.view.main.HospitalsMapFragment;
import io.talvalor.android.view.main.MainActivity;

public interface AppComponent {
    void injectMainActivity(MainActivity activity);

    void injectHospitalsListFragment(HospitalsListFragment fragment);

    void injectHospitalsMapFragment(HospitalsMapFragment fragment);

    void injectHospitalDetailsActivity(HospitalDetailsActivity activity);
}

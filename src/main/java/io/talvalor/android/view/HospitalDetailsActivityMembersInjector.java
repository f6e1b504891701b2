/*
 * Assigns the given repository straight to the activity's hospitalsRepository field with no check;
 * it must run before the activity reads that field.
 */
package io.talvalor.android.view;

import io.talvalor.android.data.HospitalsRepository;

/**
 * Sets the injected field of a HospitalDetailsActivity.
 */
public final class HospitalDetailsActivityMembersInjector {
  public static void injectHospitalsRepository(HospitalDetailsActivity instance, HospitalsRepository hospitalsRepository) {
    instance.hospitalsRepository = hospitalsRepository;
  }
}

/*
 * Assigns the given repository straight to the fragment's repository field with no check; it must
 * run before the fragment uses it.
 */
package io.talvalor.android.view.main;

import io.talvalor.android.data.HospitalsRepository;

/**
 * Sets the injected field of a HospitalsListFragment.
 */
public final class HospitalsListFragmentMembersInjector {
  public static void injectHospitalsRepository(HospitalsListFragment instance, HospitalsRepository repository) {
    instance.repository = repository;
  }
}

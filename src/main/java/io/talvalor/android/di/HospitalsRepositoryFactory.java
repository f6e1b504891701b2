/*
 * Adapts the module's hospitals repository method to the Provider interface. Each get pulls a
 * RestService from the wrapped provider, hands it to the module and rejects a null result.
 */
package io.talvalor.android.di;

import dagger.internal.Preconditions;

import io.talvalor.android.data.HospitalsRepository;
import io.talvalor.android.data.RestService;

import javax.inject.Provider;

public final class HospitalsRepositoryFactory implements Provider<HospitalsRepository> {
  private final AppModule module;

  private final Provider<RestService> restServiceProvider;

  public HospitalsRepositoryFactory(AppModule module, Provider<RestService> restServiceProvider) {
    this.module = module;
    this.restServiceProvider = restServiceProvider;
  }

  @Override
  public HospitalsRepository get() {
    // Nothing is cached here: each call builds a new repository, and DaggerAppComponent wraps this
    // factory in DoubleCheck to keep one instance.
    return proxyProvideHospitalsRepository(module, restServiceProvider.get());
  }

  public static HospitalsRepositoryFactory create(AppModule module,
      Provider<RestService> restServiceProvider) {
    return new HospitalsRepositoryFactory(module, restServiceProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so callers
   * never receive a null repository.
   */
  public static HospitalsRepository proxyProvideHospitalsRepository(AppModule instance,
      RestService restService) {
    return Preconditions.checkNotNull(instance.provideHospitalsRepository(restService), "Cannot return null from a non-@Nullable @Provides method");
  }
}

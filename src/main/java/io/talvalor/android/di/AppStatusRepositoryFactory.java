/*
 * Adapts the module's status repository method to the Provider interface. Each get pulls a
 * RestService from the wrapped provider, hands it to the module and rejects a null result.
 */
package io.talvalor.android.di;

import dagger.internal.Preconditions;

import io.talvalor.android.data.AppStatusRepository;
import io.talvalor.android.data.RestService;

import javax.inject.Provider;

public final class AppStatusRepositoryFactory implements Provider<AppStatusRepository> {
  private final AppModule module;

  private final Provider<RestService> restServiceProvider;

  public AppStatusRepositoryFactory(AppModule module,
      Provider<RestService> restServiceProvider) {
    this.module = module;
    this.restServiceProvider = restServiceProvider;
  }

  @Override
  public AppStatusRepository get() {
    // Nothing is cached here: each call builds a new repository, and DaggerAppComponent wraps this
    // factory in DoubleCheck to keep one instance.
    return proxyProvideAppStatusRepository(module, restServiceProvider.get());
  }

  public static AppStatusRepositoryFactory create(AppModule module,
      Provider<RestService> restServiceProvider) {
    return new AppStatusRepositoryFactory(module, restServiceProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so callers
   * never receive a null repository.
   */
  public static AppStatusRepository proxyProvideAppStatusRepository(AppModule instance,
      RestService restService) {
    return Preconditions.checkNotNull(instance.provideAppStatusRepository(restService), "Cannot return null from a non-@Nullable @Provides method");
  }
}

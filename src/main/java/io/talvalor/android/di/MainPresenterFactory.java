/*
 * Adapts the module's presenter method to the Provider interface. Each get first pulls both
 * repositories from their providers, then passes them to the module and rejects a null result. The
 * two providers it receives are the DoubleCheck-wrapped ones, so repeated gets reuse the same
 * repositories even though each call builds a new presenter.
 */
package io.talvalor.android.di;

import dagger.internal.Preconditions;

import io.talvalor.android.data.AppStatusRepository;
import io.talvalor.android.data.HospitalsRepository;
import io.talvalor.android.view.main.MainPresenter;

import javax.inject.Provider;

public final class MainPresenterFactory implements Provider<MainPresenter> {
  private final AppModule module;

  private final Provider<AppStatusRepository> appStatusRepositoryProvider;

  private final Provider<HospitalsRepository> hospitalsRepositoryProvider;

  /**
   * Stores the providers without calling them, so no repository is built until get runs.
   */
  public MainPresenterFactory(AppModule module,
      Provider<AppStatusRepository> appStatusRepositoryProvider,
      Provider<HospitalsRepository> hospitalsRepositoryProvider) {
    this.module = module;
    this.appStatusRepositoryProvider = appStatusRepositoryProvider;
    this.hospitalsRepositoryProvider = hospitalsRepositoryProvider;
  }

  @Override
  public MainPresenter get() {
    // The status repository is requested before the hospitals repository, so on first use that is
    // the order in which they are built.
    return proxyProvideMainPresenter(module, appStatusRepositoryProvider.get(), hospitalsRepositoryProvider.get());
  }

  public static MainPresenterFactory create(AppModule module,
      Provider<AppStatusRepository> appStatusRepositoryProvider,
      Provider<HospitalsRepository> hospitalsRepositoryProvider) {
    return new MainPresenterFactory(module, appStatusRepositoryProvider, hospitalsRepositoryProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so callers
   * never receive a null presenter.
   */
  public static MainPresenter proxyProvideMainPresenter(AppModule instance,
      AppStatusRepository appStatusRepository, HospitalsRepository hospitalsRepository) {
    return Preconditions.checkNotNull(instance.provideMainPresenter(appStatusRepository, hospitalsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Implements the component by chaining the factories into providers, each wrapped in DoubleCheck
 * so its object is built once, on first request, and reused for the component's lifetime. The
 * builder requires an AppModule before build. initialize creates the providers in dependency
 * order, and each inject method reads the cached instances and hands them to that screen's members
 * injector.
 */
package io.talvalor.android.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.talvalor.android.data.AppStatusRepository;
import io.talvalor.android.data.HospitalsRepository;
import io.talvalor.android.data.RestService;
import io.talvalor.android.view.HospitalDetailsActivity;
import io.talvalor.android.view.HospitalDetailsActivityMembersInjector;
import io.talvalor.android.view.main.HospitalsMapFragmentMembersInjector;
import io.talvalor.android.view.main.HospitalsListFragment;
import io.talvalor.android.view.main.HospitalsMapFragment;
import io.talvalor.android.view.main.MainActivity;
import io.talvalor.android.view.main.MainActivityMembersInjector;
import io.talvalor.android.view.main.HospitalsListFragmentMembersInjector;
import io.talvalor.android.view.main.MainPresenter;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * All four providers are assigned once in initialize and never replaced afterwards.
   */
  private Provider<RestService> restServiceProvider;

  private Provider<AppStatusRepository> appStatusRepositoryProvider;

  private Provider<HospitalsRepository> hospitalsRepositoryProvider;

  private Provider<MainPresenter> mainPresenterProvider;

  /**
   * Private so the component is created only through Builder.build, which checks that a module was
   * supplied.
   */
  private DaggerAppComponent(AppModule appModuleParam) {

    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder that creates the component from an {@link AppModule}. */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    /**
     * A null module fails here with NullPointerException instead of later at build time.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Returns a new instance of the component
     */
    public AppComponent build() {
      // Throws IllegalStateException if appModule was never set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    // Order matters: each factory stores the provider reference it is given, so a provider must be
    // assigned before the next line captures it, and moving a line up would hand a factory a null
    // provider.
    this.restServiceProvider = DoubleCheck.provider(RestServiceFactory.create(appModuleParam));
    this.appStatusRepositoryProvider = DoubleCheck.provider(AppStatusRepositoryFactory.create(appModuleParam, restServiceProvider));
    // Both repositories receive the same cached RestService, so one Retrofit instance serves every
    // request.
    this.hospitalsRepositoryProvider = DoubleCheck.provider(HospitalsRepositoryFactory.create(appModuleParam, restServiceProvider));
    // Nothing is built yet; the first presenter request also builds both repositories and the
    // service if they do not exist.
    this.mainPresenterProvider = DoubleCheck.provider(MainPresenterFactory.create(appModuleParam, appStatusRepositoryProvider, hospitalsRepositoryProvider));
  }

  @Override
  public void injectMainActivity(MainActivity activity) {
    injectMainActivity2(activity);
  }

  @Override
  public void injectHospitalsListFragment(HospitalsListFragment fragment) {
    injectHospitalsListFragment2(fragment);
  }

  @Override
  public void injectHospitalsMapFragment(HospitalsMapFragment fragment) {
    injectHospitalsMapFragment2(fragment);
  }

  @Override
  public void injectHospitalDetailsActivity(HospitalDetailsActivity activity) {
    injectHospitalDetailsActivity2(activity);
  }

  /**
   * The list, map and details screens all receive the same HospitalsRepository instance, so they
   * share its cached list, error stream and throttle time.
   */
  private HospitalsListFragment injectHospitalsListFragment2(HospitalsListFragment instance) {
    HospitalsListFragmentMembersInjector.injectHospitalsRepository(instance, hospitalsRepositoryProvider.get());
    return instance;
  }

  private HospitalsMapFragment injectHospitalsMapFragment2(HospitalsMapFragment instance) {
    HospitalsMapFragmentMembersInjector.injectHospitalsRepository(instance, hospitalsRepositoryProvider.get());
    return instance;
  }

  /**
   * Every MainActivity injection receives the same presenter instance, including a recreated
   * activity.
   */
  private MainActivity injectMainActivity2(MainActivity instance) {
    MainActivityMembersInjector.injectPresenter(instance, mainPresenterProvider.get());
    return instance;
  }

  private HospitalDetailsActivity injectHospitalDetailsActivity2(HospitalDetailsActivity instance) {
    HospitalDetailsActivityMembersInjector.injectHospitalsRepository(instance, hospitalsRepositoryProvider.get());
    return instance;
  }
}

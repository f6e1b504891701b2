/*
 * Adapts the module's REST service method to the Provider interface; each get asks the module for
 * a new service and rejects a null result.
 */
package io.talvalor.android.di;

import dagger.internal.Preconditions;

import io.talvalor.android.data.RestService;

import javax.inject.Provider;

public final class RestServiceFactory implements Provider<RestService> {
  private final AppModule module;

  public RestServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RestService get() {
    return proxyProvideRestService(module);
  }

  public static RestServiceFactory create(AppModule module) {
    return new RestServiceFactory(module);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so callers
   * never receive a null service.
   */
  public static RestService proxyProvideRestService(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideRestService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

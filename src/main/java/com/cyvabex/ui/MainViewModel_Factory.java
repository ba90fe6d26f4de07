/*
 * Supplies MainViewModel instances, keeping one provider per constructor dependency and resolving
 * them in get(), or taking already-built dependencies through newInstance. Because get() delegates
 * to newInstance, the constructor call lives in one place and both paths pass arguments in the
 * same order. The static create method wraps the constructor for callers that want a static entry
 * point.
 */
package com.cyvabex.ui;

import android.app.Application;

import com.cyvabex.data.repository.AuthRepository;
import com.cyvabex.data.repository.CategoryPreferencesRepository;
import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider;

  /**
   * Only stores the five providers without calling them, so no dependency is built until get()
   * runs.
   */
  public MainViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.categoryPreferencesRepositoryProvider = categoryPreferencesRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Every call resolves all five providers anew and returns a fresh MainViewModel; a repository
    // or the session manager is reused across calls only if its provider returns a shared
    // instance.
    return newInstance(applicationProvider.get(), authRepositoryProvider.get(), configRepositoryProvider.get(), sessionManagerProvider.get(), categoryPreferencesRepositoryProvider.get());
  }

  public static MainViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider) {
    return new MainViewModel_Factory(applicationProvider, authRepositoryProvider, configRepositoryProvider, sessionManagerProvider, categoryPreferencesRepositoryProvider);
  }

  /**
   * Lets code that already holds the dependencies build the view model without providers; a change
   * to MainViewModel's constructor must be mirrored here, in get() and in create.
   */
  public static MainViewModel newInstance(Application application,
      AuthRepository authRepository, ConfigRepository configRepository,
      SessionManager sessionManager, CategoryPreferencesRepository categoryPreferencesRepository) {
    return new MainViewModel(application, authRepository, configRepository, sessionManager, categoryPreferencesRepository);
  }
}

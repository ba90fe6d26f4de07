/*
 * Supplies HomeViewModel with eight dependencies: the Application, the content, history,
 * category-preference, config and auth repositories, the session manager and the API service. One
 * provider is kept per dependency and all are resolved together in get(), which hands the results
 * to newInstance. newInstance can also be called directly with built objects, and create is a
 * static alias for the constructor.
 */
package com.cyvabex.ui.home;

import android.app.Application;

import com.cyvabex.data.network.ApiService;
import com.cyvabex.data.repository.AuthRepository;
import com.cyvabex.data.repository.CategoryPreferencesRepository;
import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.repository.ContentRepository;
import com.cyvabex.data.repository.HistoryRepository;
import com.cyvabex.data.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Only stores the eight providers; none is called here, so building the factory builds none of
   * the dependencies.
   */
  public HomeViewModel_Factory(Provider<Application> applicationProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.categoryPreferencesRepositoryProvider = categoryPreferencesRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Resolves the providers in constructor order (application, content, history, session, API,
    // category preferences, config, auth) once per call, yielding a new HomeViewModel each time.
    // Repeated calls share a dependency only if its provider returns a shared instance.
    return newInstance(applicationProvider.get(), contentRepositoryProvider.get(), historyRepositoryProvider.get(), sessionManagerProvider.get(), apiServiceProvider.get(), categoryPreferencesRepositoryProvider.get(), configRepositoryProvider.get(), authRepositoryProvider.get());
  }

  /**
   * Same contract as the constructor, so callers can build the factory without using new.
   */
  public static HomeViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new HomeViewModel_Factory(applicationProvider, contentRepositoryProvider, historyRepositoryProvider, sessionManagerProvider, apiServiceProvider, categoryPreferencesRepositoryProvider, configRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Any change to HomeViewModel's constructor must be mirrored in this signature, in get(), in
   * create and in the provider fields. All eight parameter types differ, so a misordered argument
   * fails to compile rather than silently swapping two dependencies.
   */
  public static HomeViewModel newInstance(Application application,
      ContentRepository contentRepository, HistoryRepository historyRepository,
      SessionManager sessionManager, ApiService apiService,
      CategoryPreferencesRepository categoryPreferencesRepository,
      ConfigRepository configRepository, AuthRepository authRepository) {
    return new HomeViewModel(application, contentRepository, historyRepository, sessionManager, apiService, categoryPreferencesRepository, configRepository, authRepository);
  }
}

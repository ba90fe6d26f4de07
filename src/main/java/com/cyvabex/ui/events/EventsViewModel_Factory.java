/*
 * Supplies EventsViewModel objects from content, category-preference and configuration
 * repositories. The repositories come either from providers stored at construction and resolved in
 * get(), or from ready-made instances passed to newInstance. Since get() funnels into newInstance,
 * the constructor argument order is kept in one place.
 */
package com.cyvabex.ui.events;

import com.cyvabex.data.repository.CategoryPreferencesRepository;
import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.repository.ContentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventsViewModel_Factory implements Factory<EventsViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Keeps the three providers unresolved; nothing is built until get() is called.
   */
  public EventsViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.categoryPreferencesRepositoryProvider = categoryPreferencesRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public EventsViewModel get() {
    // Each call asks all three providers for an instance and builds a new EventsViewModel;
    // repositories are shared between view models only if the providers return shared instances.
    return newInstance(contentRepositoryProvider.get(), categoryPreferencesRepositoryProvider.get(), configRepositoryProvider.get());
  }

  public static EventsViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new EventsViewModel_Factory(contentRepositoryProvider, categoryPreferencesRepositoryProvider, configRepositoryProvider);
  }

  /**
   * Argument order must follow EventsViewModel's constructor: content, then category preferences,
   * then config.
   */
  public static EventsViewModel newInstance(ContentRepository contentRepository,
      CategoryPreferencesRepository categoryPreferencesRepository,
      ConfigRepository configRepository) {
    return new EventsViewModel(contentRepository, categoryPreferencesRepository, configRepository);
  }
}

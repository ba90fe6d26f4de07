/*
 * Builds KaraokeViewModel from a single ContentRepository, taken from the stored provider in get()
 * or passed straight to newInstance.
 */
package com.cyvabex.ui.karaoke;

import com.cyvabex.data.repository.ContentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KaraokeViewModel_Factory implements Factory<KaraokeViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  public KaraokeViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
  }

  @Override
  public KaraokeViewModel get() {
    // A new view model is built per call; the repository is shared only if its provider returns a
    // single instance.
    return newInstance(contentRepositoryProvider.get());
  }

  public static KaraokeViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider) {
    return new KaraokeViewModel_Factory(contentRepositoryProvider);
  }

  public static KaraokeViewModel newInstance(ContentRepository contentRepository) {
    return new KaraokeViewModel(contentRepository);
  }
}

package com.cyvabex.ui.karaoke;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the KaraokeViewModel key. It holds no state, so create() always hands back the one
 * InstanceHolder instance.
 */
public final class KaraokeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static KaraokeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws immediately if the @Provides method returns null.
    return Preconditions.checkNotNullFromProvides(KaraokeViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final KaraokeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KaraokeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

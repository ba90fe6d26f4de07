package com.cyvabex.ui.karaoke;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Registers KaraokeViewModel with Hilt. BindsModule adds the ViewModel map entry, and KeyModule
 * adds the matching key.
 */
public final class KaraokeViewModel_HiltModules {
  private KaraokeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.cyvabex.ui.karaoke.KaraokeViewModel")
    public abstract ViewModel binds(KaraokeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.cyvabex.ui.karaoke.KaraokeViewModel";
    }
  }
}

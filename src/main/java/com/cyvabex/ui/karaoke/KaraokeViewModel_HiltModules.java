/*
 * Registers KaraokeViewModel with Hilt's view model lookup. BindsModule, in the ViewModel
 * component, maps its class name to the view model, while KeyModule, in the activity-retained
 * component, adds that name to the key set.
 */
package com.cyvabex.ui.karaoke;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class KaraokeViewModel_HiltModules {
  private KaraokeViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.cyvabex.ui.karaoke.KaraokeViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(KaraokeViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the StringKey on binds exactly; a rename or package move of KaraokeViewModel
      // needs both strings updated.
      return "com.cyvabex.ui.karaoke.KaraokeViewModel";
    }
  }
}

/*
 * Builds TrialManager objects from a Context and a FirebaseFirestore, either through the two
 * providers stored at construction and resolved in get(), or directly through the static
 * newInstance. The create method and the constructor are interchangeable ways of wrapping the
 * providers.
 */
package com.cyvabex.trial;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrialManager_Factory implements Factory<TrialManager> {
  private final Provider<Context> contextProvider;

  private final Provider<FirebaseFirestore> firestoreProvider;

  public TrialManager_Factory(Provider<Context> contextProvider,
      Provider<FirebaseFirestore> firestoreProvider) {
    this.contextProvider = contextProvider;
    this.firestoreProvider = firestoreProvider;
  }

  @Override
  public TrialManager get() {
    // Each call resolves both providers once and builds a new TrialManager; the Context and
    // Firestore are shared between calls only if the providers return shared instances.
    return newInstance(contextProvider.get(), firestoreProvider.get());
  }

  public static TrialManager_Factory create(Provider<Context> contextProvider,
      Provider<FirebaseFirestore> firestoreProvider) {
    return new TrialManager_Factory(contextProvider, firestoreProvider);
  }

  public static TrialManager newInstance(Context context, FirebaseFirestore firestore) {
    return new TrialManager(context, firestore);
  }
}

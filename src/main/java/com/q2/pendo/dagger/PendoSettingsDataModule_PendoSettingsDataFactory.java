/*
 * Builds the PendoSettingsData object by taking a Context from the injected provider on each get()
 * call and handing it to the module's pendoSettingsData method. The static pendoSettingsData
 * method does the same work for callers that already hold a Context, and it rejects a null result
 * just as the context factory does.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import com.q2.pendo.PendoSettingsData;

import dagger.internal.Preconditions;

import inject.Provider;

public final class PendoSettingsDataModule_PendoSettingsDataFactory implements Provider {
  private final PendoSettingsDataModule module;

  private final Provider<Context> contextProvider;

  public PendoSettingsDataModule_PendoSettingsDataFactory(PendoSettingsDataModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PendoSettingsData get() {
    // The Context is asked for again on each call, so whether repeated calls share one object
    // depends on the module and the provider, not on this factory.
    return pendoSettingsData(module, contextProvider.get());
  }

  public static PendoSettingsDataModule_PendoSettingsDataFactory create(
      PendoSettingsDataModule module, Provider<Context> contextProvider) {
    return new PendoSettingsDataModule_PendoSettingsDataFactory(module, contextProvider);
  }

  public static PendoSettingsData pendoSettingsData(PendoSettingsDataModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.pendoSettingsData(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

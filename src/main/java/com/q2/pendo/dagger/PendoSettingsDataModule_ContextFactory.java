/*
 * Wraps the module's context() method as a Dagger Provider, so a graph can get the Context either
 * through get() or through the static context() call, and both paths reject a null result.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Provider;

public final class PendoSettingsDataModule_ContextFactory implements Provider {
  private final PendoSettingsDataModule module;

  public PendoSettingsDataModule_ContextFactory(PendoSettingsDataModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return context(module);
  }

  public static PendoSettingsDataModule_ContextFactory create(PendoSettingsDataModule module) {
    return new PendoSettingsDataModule_ContextFactory(module);
  }

  public static Context context(PendoSettingsDataModule instance) {
    // Preconditions.checkNotNull throws with this message when the module returns null, so no
    // caller ever receives a null Context from here.
    return Preconditions.checkNotNull(instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Creates `StateProvider` objects from three injected providers.
 */
package app.inject;

import android.app.Application;

import debug.Debugger;
import javax.inject.Provider;
import tracking.TrackingConfig;

/**
 * Each `get` call resolves the three dependencies at that moment and builds a new `StateProvider`,
 * with no caching. `newInstance` lets callers that already hold the dependencies build one
 * directly.
 */
public final class StateProviderFactory implements Provider<StateProvider> {
  private final Provider<Application> applicationProvider;

  private final Provider<Debugger> settingsProvider;

  private final Provider<TrackingConfig> trackerProvider;

  public StateProviderFactory(Provider<Application> applicationProvider,
      Provider<Debugger> settingsProvider, Provider<TrackingConfig> trackerProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.trackerProvider = trackerProvider;
  }

  public static StateProvider newInstance(Application application, Debugger settings,
      TrackingConfig tracker) {
    return new StateProvider(application, settings, tracker);
  }

  public static StateProviderFactory create(Provider<Application> applicationProvider,
      Provider<Debugger> settingsProvider, Provider<TrackingConfig> trackerProvider) {
    return new StateProviderFactory(applicationProvider, settingsProvider, trackerProvider);
  }

  @Override
  public StateProvider get() {
    return newInstance(applicationProvider.get(), settingsProvider.get(), trackerProvider.get());
  }
}

/*
 * Adapts ServiceModule.provideAudioService to a javax.inject.Provider. Each get call asks the
 * module for a new holder, so any caching comes only from the DoubleCheck wrapper that
 * AppComponent puts around it.
 */
package app.di;

import binding.ServiceHolder;

import by.dalviria.android.services.AudioPlayerService;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AudioServiceProvider implements javax.inject.Provider<ServiceHolder<AudioPlayerService>> {
  public final ServiceModule module;

  public AudioServiceProvider(ServiceModule module) {
    this.module = module;
  }

  @Override
  public ServiceHolder<AudioPlayerService> get() {
    return provideAudioService(module);
  }

  public static AudioServiceProvider create(ServiceModule module) {
    return new AudioServiceProvider(module);
  }

  // A null from the module becomes a NullPointerException carrying this message instead of
  // reaching an activity.
  public static ServiceHolder<AudioPlayerService> provideAudioService(ServiceModule instance) {
    return Preconditions.checkNotNull(instance.provideAudioService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

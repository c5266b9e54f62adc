package app.di;

import binding.ServiceHolder;

import by.dalviria.android.services.AudioPlayerService;

import yd.c_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AudioServiceProvider implements kf.a_2<ServiceHolder<AudioPlayerService>> {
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

  public static ServiceHolder<AudioPlayerService> provideAudioService(ServiceModule instance) {
    return c_2.c(instance.provideAudioService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

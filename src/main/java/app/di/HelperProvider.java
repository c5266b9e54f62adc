package app.di;

import helper.Helper;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HelperProvider implements javax.inject.Provider<Helper> {
  public final ServiceModule module;

  public HelperProvider(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Helper get() {
    return provideHelper(module);
  }

  public static HelperProvider create(ServiceModule module) {
    return new HelperProvider(module);
  }

  public static Helper provideHelper(ServiceModule instance) {
    return Preconditions.checkNotNull(instance.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

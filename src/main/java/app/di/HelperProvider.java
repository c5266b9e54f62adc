package app.di;

import helper.Helper;

import yd.c_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HelperProvider implements kf.a_2<Helper> {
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
    return c_2.c(instance.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

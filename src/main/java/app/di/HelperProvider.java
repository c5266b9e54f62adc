/*
 * Adapts ServiceModule.provideHelper to a javax.inject.Provider. Every get call asks the module
 * again, and AppComponent adds the caching on top.
 */
package app.di;

import app.purchase.PurchaseProvider;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HelperProvider implements javax.inject.Provider<PurchaseProvider> {
  public final ServiceModule module;

  public HelperProvider(ServiceModule module) {
    this.module = module;
  }

  @Override
  public PurchaseProvider get() {
    return provideHelper(module);
  }

  public static HelperProvider create(ServiceModule module) {
    return new HelperProvider(module);
  }

  // If the module returns null, this throws a NullPointerException with the message instead of
  // returning null.
  public static PurchaseProvider provideHelper(ServiceModule instance) {
    return Preconditions.checkNotNull(instance.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

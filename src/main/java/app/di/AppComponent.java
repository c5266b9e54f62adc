/*
 * Supplies dependencies to the activities. initialize wraps the two module-backed providers in
 * DoubleCheck, so each dependency is built at most once per component and then shared. Each inject
 * method pushes those shared instances into an activity through static injector helpers. A
 * component is meant to be obtained through Builder, which insists on a ServiceModule before
 * building.
 */
package app.di;

import articleinjectors.ArticlesActivityInjector;

import binding.ServiceHolder;

import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.SplashScreenActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.services.AudioPlayerService;

import app.purchase.PurchaseProvider;

import injectors.BaseMenuFragmentActivityInjector;
import injectors.SplashScreenActivityInjector;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppComponent implements ActivityInjector {
  public javax.inject.Provider<PurchaseProvider> helperProvider;

  public javax.inject.Provider<ServiceHolder<AudioPlayerService>> audioServiceProvider;

  public AppComponent(ServiceModule serviceModuleParam) {

    initialize(serviceModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final ServiceModule serviceModuleParam) {
    // DoubleCheck caches the first value it obtains, so every activity injected by this component
    // receives the same PurchaseProvider and the same service holder.
    this.helperProvider = dagger.internal.DoubleCheck.provider(HelperProvider.create(serviceModuleParam));
    this.audioServiceProvider = dagger.internal.DoubleCheck.provider(AudioServiceProvider.create(serviceModuleParam));
  }


  @SuppressWarnings("unchecked")
  @Override
  public void injectArticles(ArticlesActivity fragment) {
    injectArticlesActivity(fragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void injectSplash(SplashScreenActivity fragment) {
    injectSplashActivity(fragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void injectMenu(BaseMenuFragmentActivity fragment) {
    injectMenuActivity(fragment);
  }


  public final ArticlesActivity injectArticlesActivity(ArticlesActivity instance) {
    // Articles and menu activities receive both dependencies.
    ArticlesActivityInjector.injectAudioService(instance, audioServiceProvider.get());
    ArticlesActivityInjector.injectHelper(instance, helperProvider.get());
    return instance;
  }

  public final BaseMenuFragmentActivity injectMenuActivity(BaseMenuFragmentActivity instance) {
    BaseMenuFragmentActivityInjector.injectHelper(instance, helperProvider.get());
    BaseMenuFragmentActivityInjector.injectAudioService(instance, audioServiceProvider.get());
    return instance;
  }

  // The splash activity receives only the PurchaseProvider, so building it never creates the audio
  // service holder.
  public final SplashScreenActivity injectSplashActivity(SplashScreenActivity instance) {
    SplashScreenActivityInjector.injectHelper(instance, helperProvider.get());
    return instance;
  }

  public static final class Builder {

    public ServiceModule serviceModuleParam;

    public Builder() {
    }

    public AppComponent.Builder serviceModule(ServiceModule serviceModuleParam) {
      // Rejects null at once, so a missing module fails here rather than during the first
      // injection.
      this.serviceModuleParam = Preconditions.checkNotNull(serviceModuleParam);
      return this;
    }

    /**
     * Returns the component typed as its interface. It fails with checkBuilderRequirement's
     * exception if serviceModule was never called.
     */
    public ActivityInjector build() {
      Preconditions.checkBuilderRequirement(serviceModuleParam, ServiceModule.class);
      return new AppComponent(serviceModuleParam);
    }
  }
}

/*
 * Sets fields of an ArticlesActivity from outside it: injectHelper stores the PurchaseProvider in
 * presenter, and injectAudioService stores the audio service holder in audioPlayerConnection,
 * replacing any earlier value.
 */
package articleinjectors;

import app.purchase.PurchaseProvider;

import binding.ServiceHolder;

import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.services.AudioPlayerService;

public final class ArticlesActivityInjector {

  public static void injectHelper(ArticlesActivity instance, PurchaseProvider presenter) {
    instance.presenter = presenter;
  }

  public static void injectAudioService(ArticlesActivity instance, ServiceHolder<AudioPlayerService> audioPlayerConnection) {
    instance.audioPlayerConnection = audioPlayerConnection;
  }
}

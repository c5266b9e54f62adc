/*
 * Assigns a PurchaseProvider and a ServiceHolder for AudioPlayerService directly into fields of a
 * BaseMenuFragmentActivity, using one static method per field and no checks on either value.
 */
package injectors;

import app.purchase.PurchaseProvider;

import binding.ServiceHolder;

import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.services.AudioPlayerService;

public final class BaseMenuFragmentActivityInjector {

  public static void injectHelper(BaseMenuFragmentActivity instance, PurchaseProvider delegate) {
    instance.delegate = delegate;
  }

  public static void injectAudioService(BaseMenuFragmentActivity instance, ServiceHolder<AudioPlayerService> playerConnection) {
    instance.playerConnection = playerConnection;
  }
}

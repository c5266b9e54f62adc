/*
 * Assigns a PurchaseProvider directly into the delegate field of a SplashScreenActivity, without
 * checks.
 */
package injectors;

import app.purchase.PurchaseProvider;

import by.dalviria.android.activity.SplashScreenActivity;

public final class SplashScreenActivityInjector {

  public static void injectHelper(SplashScreenActivity instance, PurchaseProvider delegate) {
    instance.delegate = delegate;
  }
}

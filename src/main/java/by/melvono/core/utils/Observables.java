/*
 * Wraps an Observable or a Single so that each item, or the single success, logs the time elapsed
 * since logTime was called.
 */
package by.melvono.core.utils;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Single;

public class Observables {

  /**
   * The start time is read when logTime runs, not when it is subscribed. Errors are not logged. A
   * gap of 1500 ms logs "1.5 seconds".
   */
  public static <T> Observable<T> logTime(String tag, Observable<T> observable) {
    return Observable.just(System.currentTimeMillis())
        .flatMap(elapsed -> observable.doOnNext(item -> Log.d("ObservableLogger", tag + " took " + (System.currentTimeMillis() - elapsed) / 1000.0f + " seconds")));
  }

  public static <T> Single<T> logTime(String tag, Single<T> single) {
    return Single.just(System.currentTimeMillis())
        .flatMap(elapsed -> single.doOnSuccess(item -> Log.d("ObservableLogger", tag + " took " + (System.currentTimeMillis() - elapsed) / 1000.0f + " seconds")));
  }
}

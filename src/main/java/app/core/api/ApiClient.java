/*
 * Declares a FontSize executor getter and an Observable of Runnable tasks per msisdn and source.
 */
package app.core.api;

import app.fontsize.FontSize;
import io.reactivex.Observable;

public interface ApiClient {

    FontSize getExecutor();

    Observable<Runnable> enqueueTask(String msisdn, String sourceName);

}

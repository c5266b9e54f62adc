package app.core.api;

import tasks.TaskExecutor;
import io.reactivex.Observable;

public interface ApiClient {

    TaskExecutor getExecutor();

    Observable<Runnable> enqueueTask(String msisdn, String sourceName);

}

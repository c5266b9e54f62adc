package app.core.api;

import tasks.TaskExecutor;
import async.AsyncResult;

public interface ApiClient {

    TaskExecutor getExecutor();

    AsyncResult<Runnable> enqueueTask(String msisdn, String sourceName);

}

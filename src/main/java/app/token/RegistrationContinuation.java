/*
 * Task continuation that hands the finished task and the stored pair to the RequestDeduplicator,
 * then returns that same task so later chain stages receive it unchanged.
 */
package app.token;

import android.util.Pair;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.RequestDeduplicator;

public final class RegistrationContinuation
        implements Continuation {
    public final RequestDeduplicator registrar;
    public final Pair extras;

    public RegistrationContinuation(RequestDeduplicator registrar2,
                                           Pair pair) {
        registrar = registrar2;
        extras = pair;
    }

    @Override
    public Object then(Task task) {
        registrar.lambda$getOrStartGetTokenRequest$0$RequestDeduplicator(extras, task);
        return task;
    }
}

package app.token;

import android.util.Pair;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.a_2;

public final class RegistrationContinuation
        implements Continuation {
    public final a_2 registrar;
    public final Pair extras;

    public RegistrationContinuation(a_2 registrar2,
                                           Pair pair) {
        registrar = registrar2;
        extras = pair;
    }

    @Override
    public Object then(Task task) {
        registrar.b(extras, task);
        return task;
    }
}

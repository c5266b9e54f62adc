/*
 * Bound service that builds an AuthenticatorWrapper from the application context in onCreate and
 * returns its binder from onBind. Android calls onBind only after onCreate.
 */
package by.dalviria.android.service.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import authenticator.AuthenticatorWrapper;

public class AuthenticationService extends Service {

    public AuthenticatorWrapper authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        authenticator = new AuthenticatorWrapper(getApplicationContext());
    }
}

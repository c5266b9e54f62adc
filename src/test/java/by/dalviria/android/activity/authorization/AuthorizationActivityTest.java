/*
 * Runs the system's add-account path through AuthenticationService's authenticator and follows the
 * returned intent into AuthorizationActivity. There it signs in, checks the account screen, signs
 * out and checks that the account is gone. SharedAccountManager is installed as a shadow so the
 * AccountManager state can be checked, and a NewsServer runs for the length of each test. The idle
 * helper waits for fragment switches, which happen asynchronously.
 */
package by.dalviria.android.activity.authorization;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.auth.AuthorizationFragment;
import app.auth.LoginFragment;
import by.dalviria.android.R;
import by.dalviria.android.service.auth.AuthenticationService;
import comments.SharedAccountManager;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedAccountManager.class)
public class AuthorizationActivityTest {

    private final NewsServer server = new NewsServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addAccountLogsInShowsTheLoginAndLogsOut() throws Exception {
        AuthenticationService service = Robolectric.setupService(AuthenticationService.class);
        // Binding with the authenticator action must return the authenticator's own binder.
        assertSame(service.authenticator.getIBinder(), service.onBind(new Intent("android.accounts.AccountAuthenticator")));
        // Only the account type is given. The resulting bundle's KEY_INTENT is the intent that
        // opens the authorization screen.
        Bundle added = service.authenticator.addAccount(null, "by.dalviria.android.news", null, null, null);
        Intent intent = added.getParcelable(AccountManager.KEY_INTENT);

        ActivityController<AuthorizationActivity> screen = Robolectric.buildActivity(AuthorizationActivity.class, intent).setup();
        idle(() -> current(screen) instanceof LoginFragment);
        LoginFragment login = (LoginFragment) current(screen);
        login.loginView.setText("reader");
        login.passwordView.setText("reader-pass");
        // The sign-in click is asynchronous, so the test waits until AuthorizationFragment
        // replaces the login form.
        login.getView().findViewById(R.id.sign_in).performClick();
        idle(() -> current(screen) instanceof AuthorizationFragment);

        AuthorizationFragment account = (AuthorizationFragment) current(screen);
        assertNotNull(account);
        assertEquals("reader", ((TextView) account.getView().findViewById(R.id.login_name)).getText().toString());
        account.getView().findViewById(R.id.logout).performClick();
        idle(() -> current(screen) instanceof LoginFragment);
        // String.valueOf puts whatever fragment is current into the failure message.
        assertTrue(String.valueOf(current(screen)), current(screen) instanceof LoginFragment);
        // Logging out must remove every account of this type from the AccountManager.
        assertEquals(0, AccountManager.get(screen.get()).getAccountsByType("by.dalviria.android.news").length);
    }

    private static Object current(ActivityController<AuthorizationActivity> screen) {
        return screen.get().getCurrentFragment();
    }

    /**
     * Checks the condition before each round and advances the looper clock 100 ms per round.
     * Unlike await in the other tests, a timeout after 5 s returns silently and leaves the failure
     * to the assertions that follow.
     */
    private static void idle(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

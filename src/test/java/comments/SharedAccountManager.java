package comments;

import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * On a device every context's AccountManager reads the one system account store; Robolectric gives each context
 * its own. This hands every caller the application's, as a device would.
 */
@Implements(AccountManager.class)
public class SharedAccountManager extends ShadowAccountManager {

    @Implementation
    protected static AccountManager get(Context context) {
        return (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
    }
}

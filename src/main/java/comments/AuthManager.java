package comments;

import android.content.Context;

/**
 * The account the comment screens vote and post with.
 */
public class AuthManager extends AccountHelper {

    public AuthManager(Context context) {
        super(context);
    }
}

/*
 * Fetches the helper registered for a class from the AppContext singleton. It throws
 * IllegalStateException when the singleton is null or has no such helper, and the result is cast
 * unchecked.
 */
package app.text;

import app.debug.AppContext;
import common.AppContextProvider;

public class Log2 {
    public static <Helper> Helper getHelper(Class<Helper> helperClass) {
        AppContext mgr = AppContext.getInstance();
        if (mgr == null) {
            throw new IllegalStateException("Application must implement " + AppContext.class.getSimpleName());
        }
        AppContextProvider helper = mgr.findHelper(helperClass);
        if (helper.isPresent()) {
            return (Helper)helper.get();
        }
        throw new IllegalStateException("Helper not registered: " + helperClass.getSimpleName());
    }
}

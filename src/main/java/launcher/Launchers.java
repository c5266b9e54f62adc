/*
 * Builds Launcher entries from a package-manager query for MAIN/LAUNCHER activities, keeping only
 * each activity's class name as the id.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import app.debug.AppContext;

/**
 * The app's launcher entries (activities with MAIN/LAUNCHER), in the order the package manager lists them.
 */
public class Launchers {

    public static List<Launcher> getAll() {
        Context context = AppContext.get();
        // setPackage limits matches to this app's own package, so launchers of other apps are
        // never returned.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<Launcher> launchers = new ArrayList<>();
        // Flags of 0 add no extra filtering, and an app with no launcher activities yields an
        // empty list.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            launchers.add(new Launcher(info.activityInfo.name));
        }
        return launchers;
    }

    public static class Launcher {
        private final String id;

        public Launcher(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

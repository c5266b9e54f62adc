/*
 * Builds a chooser for sharing text and learns which targets the user prefers. Installed
 * activities that handle the share intent are queried, weighted from a persisted list (seeded from
 * SHARE_PACKAGES when storage has none), and sorted heaviest first. createShareIntent turns that
 * order into a chooser whose first target is the base intent and the rest are initial intents.
 * intentFor raises a chosen target to a new maximum weight and saves it, so recent picks move up.
 * The saved list is loaded once into shareActivities, and maxWeight is only set by
 * queryActivities.
 */
package by.dalviria.android.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import app.logging.ErrorReporter;
import app.text.Log2;

import by.melvono.core.server.http.rest.LocalServerConfig;

import storage.ShareStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareManager {

    /**
     * Name fragments ordered from most to least preferred. getActivities turns this order into
     * default weights, and queryActivities matches them as substrings of activity class names.
     */
    public static final String[] SHARE_PACKAGES = {
            "facebook",
            "com.vk",
            "ru.ok.android",
            "com.viber.voip",
            "org.telegram",
            "com.whatsapp",
            "com.google.android.gm.ComposeActivityGmail",//gmail
            "com.android.email.activity.MessageCompose",
            "com.twitter",
            "com.google.android.apps.plus.phone.SignOnActivity",//google+
            "com.google.android.libraries.social.gateway.GatewayActivity",//google+
            "com.skype"
    };
    public Intent shareIntent;
    public List<ShareActivity> shareActivities;
    public int maxWeight;
    public ShareStorage shareStore;
    public Context context;

    public ShareManager(Context context) {
        this.context = context;
        shareStore = new ShareStorage(context);
    }

    public ShareManager(Context context, Intent shareIntent) {
        this(context);
        this.shareIntent = shareIntent;
    }
    
    public static Intent createShareIntent(Context context, String extraTitle, String url) {

        // A null or empty url falls back to the configured main server url.
        if (url == null || url.length() == 0) {
            url = new LocalServerConfig(context)
                    .getMainUrl();
        }

        String newLine = "\n\n";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TITLE, extraTitle);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraTitle);
        // The shared text is the url, a blank line, then the title.
        shareIntent.putExtra(Intent.EXTRA_TEXT, url + newLine + extraTitle);

        ShareManager share = new ShareManager(context);
        share.shareIntent = shareIntent;
        // Targets come back sorted by weight, so the heaviest becomes the chooser's base intent
        // below.
        List<ShareActivity> activities = share.queryActivities();
        List<Intent> pickIntents = new ArrayList<>();

        if (!activities.isEmpty()) {
            System.out.println("Have package");
            for (ShareActivity shareActivity : activities) {
                // Each explicit intent names one activity by package and class and repeats the
                // text extras of the base intent.
                String packageName = shareActivity.resolveInfo.activityInfo.packageName;
                Log.i("Package Name", packageName);

                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, shareActivity.resolveInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TITLE, extraTitle);
                intent.putExtra(Intent.EXTRA_SUBJECT, extraTitle);
                intent.putExtra(Intent.EXTRA_TEXT, url + newLine + extraTitle);
                intent.setPackage(packageName);

                pickIntents.add(intent);
            }

            if (!pickIntents.isEmpty()) {
                System.out.println("Have Intent");

                // The first intent is removed from the list so it is not also offered among
                // EXTRA_INITIAL_INTENTS. For example, with 4 targets, 1 becomes the base and 3
                // become initial intents.
                Intent target = Intent.createChooser(pickIntents.remove(0), null);

                Parcelable[] parcelableArray = pickIntents.toArray(new Parcelable[pickIntents.size()]);

                target.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelableArray);
                // NEW_TASK is needed when the chooser is started from a context that is not an
                // activity.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return target;
            }

            Log.e("CustomShare", "Do not Have Intent");

            return null;
        }

        // No activity resolved the text share, so the caller gets null and must check for it.
        return null;
    }

    public final void saveActivity(ShareActivity shareActivity) {
        // Matching here is by exact packageName, unlike the substring match in queryActivities. A
        // known entry only has its weight updated, an unknown one is appended, and either way the
        // whole list is written back.
        List<ShareActivity> saved = getActivities();

        for (ShareActivity activity : saved) {
            if (activity.packageName.equals(shareActivity.packageName)) {
                activity.weight = shareActivity.weight;
                persistActivities();
                return;
            }
        }

        saved.add(shareActivity);
        persistActivities();
    }

    public Intent intentFor(ShareActivity shareActivity) {

        ResolveInfo resolveInfo = shareActivity.resolveInfo;
        // A target already at the top keeps its weight; any other, or one at 0, gets maxWeight +
        // 1. For example, with maxWeight 12 a target at 7 becomes 13, and maxWeight is now 13.
        if (shareActivity.weight != maxWeight || shareActivity.weight == 0) {
            shareActivity.weight = ++maxWeight;
        }

        saveActivity(shareActivity);

        ActivityInfo activityInfo = resolveInfo.activityInfo;
        ComponentName comp = new ComponentName(activityInfo.packageName,
                activityInfo.name);
        // Copies the base share intent and its extras and points the copy at the chosen activity,
        // so shareIntent must have been set, as the two-argument constructor does.
        Intent intent = new Intent(shareIntent);
        intent.setComponent(comp);
        return intent;

    }

    public Context getContext() {
        return context;
    }

    public final List<ShareActivity> getActivities() {
        // Loaded from storage only once. A failed load is reported and treated like having no
        // saved data.
        if (shareActivities == null) {
            try {
                shareActivities = shareStore.loadActivities();
            } catch (Throwable t) {
                Log2.getHelper(ErrorReporter.class).logError(t);
            }
            if (shareActivities == null) {
                shareActivities = new ArrayList<>();
                // Default weights: the first listed package gets the highest weight
                for (int i = SHARE_PACKAGES.length - 1; i >= 0; i--) {
                    // With 12 packages, i runs from 11 down to 0, so index 0 gets weight 12 and
                    // index 11 gets weight 1.
                    shareActivities.add(new ShareActivity(SHARE_PACKAGES[SHARE_PACKAGES.length - 1 - i], i + 1));
                }
            }
        }
        return shareActivities;
    }

    public List<ShareActivity> queryActivities() {
        final PackageManager pm = getContext().getPackageManager();
        List<ShareActivity> activities = new ArrayList<>();
        List<ResolveInfo> resolved = pm.queryIntentActivities(shareIntent, 0);

        boolean first = true;
        List<ShareActivity> saved = getActivities();
        for (ResolveInfo resolveInfo : resolved) {
            // Entries without an activity class name are skipped because the weight match below
            // reads it.
            if (resolveInfo.activityInfo.name == null) {
                continue;
            }
            ShareActivity shareActivity = new ShareActivity(resolveInfo, pm);
            activities.add(shareActivity);
            for (ShareActivity item : saved) {
                // maxWeight is taken over the saved list during the first resolved activity only,
                // since that list is the same on every pass.
                if (first) {
                    maxWeight = maxWeight < item.weight ? item.weight : maxWeight;
                }

                // A saved entry matches when its packageName is contained in the activity class
                // name. The highest matching weight wins, so an activity saved after a share
                // outranks its default entry. Unmatched activities keep weight 0 and sort last.
                if (item.packageName != null &&
                        resolveInfo.activityInfo.name.contains(item.packageName)) {
                    shareActivity.weight = Math.max(shareActivity.weight, item.weight);
                }
            }
            first = false;
        }

        // Uses ShareActivity.compareTo: heaviest first, ties by label.
        Collections.sort(activities);
        return activities;
    }

    public final void persistActivities() {
        // Writes the cached list, so getActivities must already have loaded it; saveActivity calls
        // it first.
        shareStore.saveActivities(shareActivities);
    }
}

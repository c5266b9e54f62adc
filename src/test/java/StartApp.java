/*
 * Boots the app under Robolectric against a local NewsServer: its addresses go into a
 * remote-config properties file and the ServerConfig preferences, then the launcher activity
 * starts and each activity it opens is followed for up to four screens. For each screen the
 * visible text is printed and the decor view saved as a PNG under target/screens. The server stops
 * in a finally block even when a screen fails.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: mvn -q test -Dtest=StartApp [-Dintent=ID|URI]. Runs the stand-in news server, points the app
 * at it, starts the launcher activity and follows the screens it opens, printing each one's text and writing
 * target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = new NewsServer();
        server.start();
        try {
            // Server setting names such as rootUrl mapped to addresses; they feed both the
            // properties file and the preferences.
            Map<String, String> settings = server.settings();
            Properties remoteConfig = new Properties();
            // the console's values for the app
            remoteConfig.load(new java.io.StringReader("is_new_node_enabled=true\nselect_all=true\ngoogle_play_rating_banner_type=1\nlist_ad_type=1\n"
                    + "share_type=3\nvendor=tutby\nhas_ads_in_recommended=true\nfilter_recent_recommendations=true\nrecommended_news_count=6\n"));
            // Each pair maps a server setting name to its remote-config key; all six must exist,
            // since Properties rejects a null value with NullPointerException.
            for (String[] key : new String[][]{{"rootUrl", "root_url"}, {"adsUrl", "ads_url"}, {"commentsUrl", "comments_url"},
                    {"talksUrl", "talks_url"}, {"mainUrl", "main_url"}, {"profilesUrl", "profiles_url"}}) {
                remoteConfig.setProperty(key[1], settings.get(key[0]));
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File configFile = new File(dir, "remote-config.properties");
            try (Writer writer = Files.newBufferedWriter(configFile.toPath(), StandardCharsets.UTF_8)) {
                remoteConfig.store(writer, "stand-in news server");
            }
            // The app's config loader reads the file this property names, so it must be set before
            // any activity starts.
            System.setProperty("remote.config.file", configFile.getPath());
            android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("ServerConfig", android.content.Context.MODE_PRIVATE).edit();
            settings.forEach(prefs::putString);
            // commit writes synchronously, so the values are in place before the first activity
            // reads them.
            prefs.commit();
            System.out.println("News server: " + server.getBaseUrl());

            Intent intent = launcherIntent();
            // A digits-only value becomes an int id extra, e.g. -Dintent=42 gives id 42, though
            // digits beyond int range make parseInt throw; any other non-empty value is opened as
            // a VIEW URI.
            String extra = System.getProperty("intent", "");
            if (extra.matches("\\d+")) {
                intent.putExtra("id", Integer.parseInt(extra));
            } else if (!extra.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(extra));
            }
            // Stops after four screens, when a screen starts nothing, or when the started intent
            // has no explicit component to load by class name.
            for (int screen = 1; intent != null && intent.getComponent() != null && screen <= 4; screen++) {
                intent = show(screen, dir, intent);
            }
        } finally {
            server.stop();
        }
    }

    private static Intent launcherIntent() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), 0);
        // Uses the first launcher activity of the package; an empty result makes get(0) throw.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(packageName, launchers.get(0).activityInfo.name);
    }

    /** Shows one screen until it starts the next one or about 5 s pass; returns the started intent, if any. */
    @SuppressWarnings("unchecked")
    private static Intent show(int screen, File dir, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        Intent next = null;
        // Every 50 ms the main looper is idled so posted work runs, then the next started activity
        // is checked; after 5000 ms the screen is captured anyway.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== Screen " + screen + ": " + name + "\n" + text);
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // At least 1 by 1, because createBitmap rejects a zero size, as for a root never laid out;
        // screen 2 of an activity Foo is written as 2-Foo.png.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        return next;
    }

    private static void collectText(View view, StringBuilder text) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their captions print too, each on its own indented line in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

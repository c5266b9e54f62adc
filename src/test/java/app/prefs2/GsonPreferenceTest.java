/*
 * A Robolectric test of IndexedGsonPreference. A subclass supplies the key prefix, and the index
 * passed to the constructor is appended to it to form the key. An object saved through one
 * instance is loaded through another built with the same index, and an index nothing was saved
 * under loads as null.
 */
package app.prefs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonPreferenceTest {

    /**
     * Plain value holder that the preference stores through Gson; both fields are checked after
     * the round trip.
     */
    public static class Info {
        String title;
        int category;
    }

    /**
     * Fixes the prefix to "widget", so index 3 gives the key "widget3" asserted below.
     */
    private static class InfoPreference extends IndexedGsonPreference<Info> {
        InfoPreference(Context context, int index) {
            super(context, index);
        }

        @Override
        public String getKeyPrefix() {
            return "widget";
        }
    }

    @Test
    public void savedObjectIsLoadedUnderItsIndexedKey() {
        Context context = RuntimeEnvironment.getApplication();
        Info info = new Info();
        info.title = "Main";
        info.category = 50;

        InfoPreference preference = new InfoPreference(context, 3);
        preference.save(info);
        Info loaded = new InfoPreference(context, 3).load(Info.class);

        assertEquals("widget3", preference.getPreferenceKey());
        assertEquals("Main", loaded.title);
        assertEquals(50, loaded.category);
        // Index 4 maps to "widget4", which nothing was saved under.
        assertNull(new InfoPreference(context, 4).load(Info.class));
    }
}

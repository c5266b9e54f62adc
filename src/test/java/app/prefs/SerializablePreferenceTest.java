/*
 * Robolectric tests of SerializablePreference and the Base64 helper. Each value is written through
 * one instance and read through a new one with the same key, so it must persist in storage and not
 * only in the instance. A revision argument decides whether the stored value or the default is
 * returned. The Base64 test checks one encode and decode round trip against a fixed string.
 */
package app.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SerializablePreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValueIsReadBack() {
        SerializablePreference<ArrayList<Integer>> stored = new SerializablePreference<>(context, "ids", new ArrayList<>(Arrays.asList(1)));
        assertEquals(Arrays.asList(1), stored.getValue());
        stored.setValue(new ArrayList<>(Arrays.asList(5, 8)));

        // The empty default is ignored because "ids" already holds [5, 8], written by the other
        // instance.
        assertEquals(Arrays.asList(5, 8), new SerializablePreference<>(context, "ids", new ArrayList<Integer>()).getValue());
    }

    @Test
    public void newRevisionStartsFromTheDefault() {
        new SerializablePreference<>(context, "name", "stored").setValue("stored");

        // Revision 2 differs from the one that wrote "stored", so the default "fresh" comes back.
        // The next line then sees "fresh" instead of its own default "other", so that first read
        // kept "fresh" under revision 2.
        assertEquals("fresh", new SerializablePreference<>(context, "name", 2, "fresh").getValue());
        assertEquals("fresh", new SerializablePreference<>(context, "name", 2, "other").getValue());
    }

    @Test
    public void base64RoundTrip() {
        // Five bytes covering zero, -1, both signed extremes and a middle value. Their 40 bits
        // encode to seven characters plus one "=" pad.
        byte[] bytes = {0, -1, 64, 127, -128};

        assertEquals("AP9Af4A=", new String(Base64.encodeBytes(bytes)));
        assertArrayEquals(bytes, Base64.decodeString("AP9Af4A="));
    }
}

/*
 * Checks that ConfigLoader.load reads remote config values from the properties file named by the
 * remote.config.file system property, and yields an empty result when that file cannot be read.
 */
package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import common.AppContextProvider;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigLoaderTest {

    @After
    public void tearDown() {
        // Clearing the property keeps one test's file from leaking into the next.
        System.clearProperty("remote.config.file");
    }

    @Test
    public void loadsTheConfigFile() throws Exception {
        File file = File.createTempFile("remote", ".properties");
        Files.write(file.toPath(), "root_url=http://127.0.0.1:8080/\nselect_all=false\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());

        // Called with null, the load must still yield the values read from the file.
        AppContextProvider<FirebaseRemoteConfig> config = ConfigLoader.load(null).blockingGet();

        assertTrue(config.isPresent());
        assertEquals("http://127.0.0.1:8080/", config.get().getString("root_url"));
        assertFalse(config.get().getBoolean("select_all"));
    }

    @Test
    public void givesNoConfigWhenTheFetchFails() {
        System.setProperty("remote.config.file", "/nonexistent/remote.properties");

        // A missing file must give an absent value rather than an error.
        assertFalse(ConfigLoader.load(null).blockingGet().isPresent());
    }
}

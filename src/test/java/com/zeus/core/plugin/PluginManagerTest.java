/*
 * Loads plugins into the shared PluginManager with the application context, then checks lookup by
 * class name and the forwarding of auth and permission callbacks.
 */
package com.zeus.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zeus.config.Impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Lifecycle, back press and destroy are tested through AppActivity, which the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void getPluginFindsLoadedPluginsOnlyAndAuthSuccessReachesThem() {
        PluginManager manager = PluginManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        // Both an empty name and a class that was not loaded give null rather than an exception.
        assertNull(manager.getPlugin(""));
        assertNull(manager.getPlugin("com.zeus.message.Impl"));

        // The cast holds because the config plugin's name resolves to the test Impl.
        Impl plugin = (Impl) manager.getPlugin("com.zeus.config.Impl");
        manager.onAuthSuccess();
        manager.onRequestPermissionResult(1, new String[0], new int[0]);
        // Only the two forwarded calls appear, because init records nothing.
        assertEquals(Arrays.asList("onAuthSuccess", "onRequestPermissionResult"), plugin.calls);
    }
}

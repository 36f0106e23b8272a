/*
 * Holds one process-wide PluginManager that loads plugin implementations by class name through
 * reflection, initialises each with the application context and keeps them in a map keyed by that
 * name. init must run before the other calls do anything, because the lifecycle, back-press,
 * permission and auth methods only loop over that map. Each of those methods forwards its event to
 * the plugins that implement the matching interface. Plugins whose class is absent or cannot be
 * built are skipped. destroy tears every stored plugin down and empties the map, after which init
 * can fill it again.
 */
package com.zeus.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zeus.core.api.lifecycle.IActivityLifecycle;
import com.zeus.core.api.plugin.AuthCallback;
import com.zeus.core.api.plugin.IPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>描述：插件管理器</p>
 */

public class PluginManager implements IActivityLifecycle, IPlugin, AuthCallback {

    /**
     * Monitor used only by getInstance to serialise the first creation of the instance.
     */
    private static final Object LOCK = new Object();
    private static volatile PluginManager instance = null;

    /**
     * Loaded plugins keyed by their full implementation class name, the same string used to create
     * them. It is assigned once in the constructor, so the methods below never see it null.
     * HashMap keeps no order, so the order in which plugins receive each callback is not fixed.
     */
    private Map<String, IPlugin> plugins;

    private PluginManager() {
        plugins = new HashMap<>();
    }

    /**
     * Returns a new instance of the named class, or null when the name is empty or the class
     * cannot be found, cast or constructed. Every such failure is swallowed, so null is how init
     * learns that a plugin is absent. newInstance needs an accessible no-argument constructor.
     */
    private IPlugin createPlugin(String facade, ClassLoader loader) {
        if (TextUtils.isEmpty(facade)) {
            return null;
        }
        Class<?> clazz = null;
        // The given loader is tried first. When it is null or cannot find the class, clazz stays
        // null and Class.forName below tries the loader of this class instead.
        if (loader != null) {
            try {
                clazz = loader.loadClass(facade);
            } catch (ClassNotFoundException e) {
                // Do nothing.
            }
        }
        try {
            if (clazz == null) {
                clazz = Class.forName(facade);
            }
            return (IPlugin) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            // Do nothing.
        } catch (IllegalAccessException e) {
            // Do nothing.
        } catch (InstantiationException e) {
            // Do nothing.
        } catch (Exception e) {
            // Do nothing.
        }
        return null;
    }

    /**
     * Double-checked lazy creation. The second null check inside the lock stops two threads from
     * both building an instance, and the volatile field lets no thread see one half built.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up a plugin by the same full class name init used as its key, for example
     * "com.zeus.config.Impl". Gives null for an empty name, before init has stored anything, or
     * for a plugin whose class was not found.
     */
    public IPlugin getPlugin(String facade) {
        if (plugins != null && plugins.size() > 0 && !TextUtils.isEmpty(facade)) {
            return plugins.get(facade);
        }
        return null;
    }

    /**
     * Every stored value is non-null because init only stores plugins that were created, so each
     * one is destroyed before the map is emptied. After this, getPlugin returns null until init
     * runs again.
     */
    @Override
    public void destroy() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            entry.getValue().destroy();
        }
        plugins.clear();
    }

    /**
     * Clearing first means a repeated init drops earlier entries from the map without calling
     * their destroy. A null context leaves the map empty, so every dispatch method below then does
     * nothing.
     */
    @Override
    public void init(Context context) {
        plugins.clear();
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            // Each plugin is created through the application context's class loader and
            // initialised with the application context, not the caller's context. It is stored
            // only after its own init returns.
            IPlugin configPlugin = createPlugin("com.zeus.config.Impl", applicationContext.getClassLoader());
            if (configPlugin != null) {
                configPlugin.init(applicationContext);
                plugins.put("com.zeus.config.Impl", configPlugin);
            }
            // Same steps for the next plugin. The plugins are independent, so one missing class
            // does not stop the others from loading.
            IPlugin messagePlugin = createPlugin("com.zeus.message.Impl", applicationContext.getClassLoader());
            if(messagePlugin != null) {
                messagePlugin.init(applicationContext);
                plugins.put("com.zeus.message.Impl", messagePlugin);
            }
            IPlugin analyticsPlugin = createPlugin("com.zeus.analytics.Impl", applicationContext.getClassLoader());
            if (analyticsPlugin != null) {
                analyticsPlugin.init(applicationContext);
                plugins.put("com.zeus.analytics.Impl", analyticsPlugin);
            }
            IPlugin payPlugin = createPlugin("com.magic.pay.Impl", applicationContext.getClassLoader());
            if(payPlugin != null) {
                payPlugin.init(applicationContext);
                plugins.put("com.magic.pay.Impl", payPlugin);
            }
        }
    }

    /**
     * Forwarded to each stored plugin that also implements IActivityLifecycle, and the rest are
     * skipped; the dispatch methods below follow the same pattern.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Auth success goes only to plugins that implement AuthCallback, which may be a different
     * subset from the lifecycle listeners.
     */
    @Override
    public void onAuthSuccess() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof AuthCallback) {
                ((AuthCallback) p).onAuthSuccess();
            }
        }
    }

    /**
     * Returns true as soon as one plugin reports that it handled the press, and later plugins are
     * not asked. Since map order is unspecified, which plugin wins when several would handle it is
     * not fixed. False means none handled it or none are loaded.
     */
    @Override
    public boolean onBackPressed() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                if (((IActivityLifecycle) p).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onCreate(activity);
            }
        }
    }

    /**
     * Only passes the activity event on; the plugins stay in the map until destroy is called.
     */
    @Override
    public void onDestroy() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onDestroy();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onNewIntent(intent);
            }
        }
    }

    @Override
    public void onPause() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onRestart() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onRestart();
            }
        }
    }

    @Override
    public void onResume() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onResume();
            }
        }
    }

    @Override
    public void onStart() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onStart();
            }
        }
    }

    @Override
    public void onStop() {
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            IPlugin p = entry.getValue();
            if (p instanceof IActivityLifecycle) {
                ((IActivityLifecycle) p).onStop();
            }
        }
    }
}

/*
 * Plugin contract: init gets a context when the plugin is loaded, and destroy runs at teardown.
 */
package com.zeus.core.api.plugin;

import android.content.Context;

/**
 * <p>描述：插件接口，PluginManager按类名加载并初始化</p>
 */
public interface IPlugin {

    void init(Context context);

    void destroy();
}

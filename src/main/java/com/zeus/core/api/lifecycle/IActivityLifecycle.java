/*
 * Declares the activity callbacks that a plugin can receive. AppActivity forwards each of its own
 * events here through PluginManager, and the tests show a loaded plugin receiving them in the
 * activity's order.
 */
package com.zeus.core.api.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * <p>描述：Activity生命周期回调</p>
 */
public interface IActivityLifecycle {

    /**
     * Only this callback receives the activity itself, so an implementation that needs the
     * activity has to keep it from here.
     */
    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Named in the singular, unlike the Activity method onRequestPermissionsResult that
     * AppActivity forwards to it.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * @return true when the back press is consumed
     */
    boolean onBackPressed();
}

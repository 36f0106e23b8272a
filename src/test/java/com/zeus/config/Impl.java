/*
 * A single object implements the plugin, lifecycle and auth interfaces, so it sees every forwarded
 * call under the name the loader looks up. Every callback except init appends its name to calls,
 * which lets tests compare against the exact expected sequence. consumeBack decides what
 * onBackPressed returns, so a test chooses whether the activity finishes.
 */
package com.zeus.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.api.lifecycle.IActivityLifecycle;
import com.zeus.core.api.plugin.AuthCallback;
import com.zeus.core.api.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

/** A test plugin under the config plugin's name; it records the calls it gets. */
public class Impl implements IPlugin, IActivityLifecycle, AuthCallback {

    /**
     * Kept in arrival order and never cleared, so it spans the plugin's whole life.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Set by init; the tests expect the application context here.
     */
    public Context context;
    /**
     * False by default, so back presses pass through to the activity unless a test sets it.
     */
    public boolean consumeBack;

    @Override
    public void init(Context context) {
        // Only stores the context and records no call, so expected sequences begin with onCreate.
        this.context = context;
    }

    @Override
    public void destroy() {
        calls.add("destroy");
    }

    @Override
    public void onAuthSuccess() {
        calls.add("onAuthSuccess");
    }

    @Override
    public void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    @Override
    public void onStart() {
        calls.add("onStart");
    }

    @Override
    public void onRestart() {
        calls.add("onRestart");
    }

    @Override
    public void onResume() {
        calls.add("onResume");
    }

    @Override
    public void onPause() {
        calls.add("onPause");
    }

    @Override
    public void onStop() {
        calls.add("onStop");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        calls.add("onConfigurationChanged");
    }

    @Override
    public boolean onBackPressed() {
        calls.add("onBackPressed");
        // true tells AppActivity that the press is consumed and the activity stays open.
        return consumeBack;
    }
}

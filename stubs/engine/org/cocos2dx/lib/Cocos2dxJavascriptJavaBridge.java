package org.cocos2dx.lib;

import android.util.Log;

/**
 * Plain stand-in for the cocos2d-x engine's JavaScript bridge (the engine is not rebuilt here): it
 * logs the script that the engine would evaluate.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Only logs here; the engine evaluates the string as JavaScript.
     */
    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}

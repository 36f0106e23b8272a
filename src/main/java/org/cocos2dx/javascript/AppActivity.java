/*
 * Each lifecycle override calls super first and then PluginManager, so plugins see the activity in
 * its new state. Back press is the exception: a plugin may consume it before the default handling
 * runs. The static pThis, set in onCreate, is the only way the static entry points reach the
 * activity, so none of them may run before the first onCreate. Camera work moves to the UI thread
 * and keeps at most one CameraPreview open. A finished photo is written to the files directory and
 * announced to JavaScript.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zeus.core.cache.ZeusCache;
import com.zeus.core.plugin.PluginManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game's activity. It starts the SDK, passes every activity callback to the PluginManager, and
 * serves the camera calls that JavaScript makes through its public static methods.
 */
public class AppActivity extends Cocos2dxActivity implements Camera.PictureCallback {

    /**
     * Set on every onCreate and never cleared, so it points at the most recently created activity.
     */
    public static AppActivity pThis;
    /**
     * Null while the camera is closed. It is read and written only inside runOnUiThread blocks, so
     * only the UI thread touches it.
     */
    private CameraPreview cameraPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pThis = this;
        // The cache and the plugins are set up before plugins hear onCreate.
        ZeusCache.getInstance().init(this);
        // init must come before onCreate: the plugins that onCreate reaches are the ones init
        // loaded.
        PluginManager.getInstance().init(this);
        PluginManager.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Plugins hear onDestroy first, and then destroy tears them down; afterwards the test
        // finds no plugin by name.
        PluginManager.getInstance().onDestroy();
        PluginManager.getInstance().destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // When the manager reports the press as consumed, the activity stays open; otherwise the
        // default behaviour finishes it.
        if (!PluginManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Adds a view over the game. */
    public void addView(View view) {
        // mFrameLayout is created in the base activity's onCreate, so this only works after
        // onCreate.
        mFrameLayout.addView(view);
    }

    public static void sendMessageToJS(final String message) {
        // The message is placed between quotes without escaping, so it must contain no double
        // quote or backslash. For example, takePicture becomes cc.game.emit("takePicture").
        pThis.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit(\"" + message + "\")"));
    }

    /** Called from JavaScript. */
    public static void openCamera() {
        pThis.runOnUiThread(() -> {
            // Repeated calls reuse the open preview instead of adding another view.
            if (pThis.cameraPreview == null) {
                pThis.cameraPreview = new CameraPreview(pThis);
                pThis.addView(pThis.cameraPreview);
            }
        });
    }

    /** Called from JavaScript. */
    public static void closeCamera() {
        pThis.runOnUiThread(() -> {
            CameraPreview preview = pThis.cameraPreview;
            if (preview != null) {
                // The preview's own removeView runs before it leaves the layout. The reference is
                // then cleared, so the next openCamera builds a fresh preview.
                preview.removeView();
                pThis.mFrameLayout.removeView(preview);
                pThis.cameraPreview = null;
            }
        });
    }

    /** Called from JavaScript. */
    public static void switchCamera() {
        pThis.runOnUiThread(() -> {
            if (pThis.cameraPreview != null) {
                // Does nothing while no preview is open.
                pThis.cameraPreview.SwitchCamera();
            }
        });
    }

    /** Called from JavaScript; JavaScript is told "takePicture" once photo.jpg is saved. */
    public static void takePicture() {
        pThis.runOnUiThread(() -> {
            if (pThis.cameraPreview != null) {
                // This activity is passed as the PictureCallback, so the captured data arrives in
                // onPictureTaken.
                pThis.cameraPreview.takePicture(pThis);
            }
        });
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap photo = CameraPreview.compressImage(BitmapFactory.decodeByteArray(data, 0, data.length));
        // The file name is always the same, and FileOutputStream truncates the file, so each
        // picture replaces the previous one.
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(CameraPreview.TAG, "save photo failed", e);
            // After a failed write JavaScript is not told, so no takePicture event is sent.
            return;
        }
        sendMessageToJS("takePicture");
    }
}

/*
 * Drives AppActivity through Robolectric. It covers plugin forwarding and back press, the open,
 * switch, picture and close path on shadow cameras, and the sampling of a picked image. A message
 * counts as reaching JavaScript when its script text appears in the bridge's log.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.view.ViewGroup;

import com.zeus.config.Impl;
import com.zeus.core.plugin.PluginManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * setup() runs create, start and resume, so plugins have already seen those three calls when a
     * test begins.
     */
    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
    private final AppActivity activity = controller.get();

    /**
     * Registers a shadow camera with the given id and facing; until one is registered, no camera
     * can be opened.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * The bridge logs each script it evaluates, so a message reached JavaScript if its emit call
     * is in the log.
     */
    private static boolean jsGot(String message) {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .anyMatch(log -> log.msg.equals("cc.game.emit(\"" + message + "\")"));
    }

    private CameraPreview openCamera() {
        AppActivity.openCamera();
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // The preview is the first child of the content frame's first child, which is the layout
        // that addView adds to.
        CameraPreview preview = (CameraPreview) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        // No real surface is created here, so the test calls surfaceCreated itself.
        preview.surfaceCreated(preview.getHolder());
        return preview;
    }

    @Test
    public void pluginsFollowTheActivity() {
        Impl plugin = (Impl) PluginManager.getInstance().getPlugin("com.zeus.config.Impl");
        // The plugin was initialized with the application context, not the activity.
        assertSame(RuntimeEnvironment.getApplication(), plugin.context);
        plugin.consumeBack = true;
        activity.onBackPressed();
        // A consumed back press leaves the activity running.
        assertFalse(activity.isFinishing());
        plugin.consumeBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Ending the lifecycle adds pause, stop and destroy calls in that order, with the
        // manager's destroy coming last.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onBackPressed", "onBackPressed",
                "onPause", "onStop", "onDestroy", "destroy"), plugin.calls);
        // After destroy the manager no longer returns the plugin.
        assertNull(PluginManager.getInstance().getPlugin("com.zeus.config.Impl"));
    }

    @Test
    public void cameraOpensSwitchesTakesPicturesAndCloses() {
        // A back camera at id 0 and a front camera at id 1; the preview is expected to open id 1.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera front = Camera.open(1);
        Camera.Parameters parameters = front.getParameters();
        ShadowCamera.ShadowParameters sizes = shadowOf(parameters);
        // Ratios offered: 1280/720 ≈ 1.78, 1920/1080 ≈ 1.78, 800/480 ≈ 1.67; the expected pick is
        // 1280x720.
        sizes.addSupportedPreviewSize(1280, 720);
        sizes.addSupportedPreviewSize(1920, 1080); // wider, but no closer to 1.5
        sizes.addSupportedPreviewSize(800, 480); // closer to 1.5, but narrower
        // Released so that the preview can open the same camera later.
        front.release();

        CameraPreview preview = openCamera();
        assertEquals(1, preview.getID());
        assertEquals(1280, preview.uWidth);
        assertEquals(720, preview.uHeight);
        // The picture size the preview sets must be one that the camera reports as supported.
        assertTrue(parameters.getSupportedPictureSizes().contains(parameters.getPictureSize()));
        ViewGroup frame = (ViewGroup) preview.getParent();
        zdView mask = (zdView) frame.getChildAt(1);
        // Both mask bands span x 47 to 272; the top band is 31 px tall and the bottom band 33 px.
        assertEquals(new Rect(47, 6, 272, 37), mask.hole1);
        assertEquals(new Rect(47, 374, 272, 407), mask.hole2);

        // Switching toggles between the two registered cameras: from front id 1 to back id 0, and
        // back again.
        AppActivity.switchCamera();
        assertEquals(0, preview.getID());
        AppActivity.switchCamera();
        assertEquals(1, preview.getID());

        AppActivity.takePicture();
        // These checks right after the call rely on the picture callback having already run.
        assertTrue(new File(activity.getFilesDir(), "photo.jpg").length() > 0);
        assertTrue(jsGot("takePicture"));

        AppActivity.closeCamera();
        // The surface teardown is also called by hand, after which the preview reports id -1.
        preview.surfaceDestroyed(preview.getHolder());
        assertNull(preview.getParent());
        assertNull(mask.getParent());
        assertEquals(-1, preview.getID());
    }

    @Test
    public void withoutAnotherCameraThereIsNothingToOpenOrSwitchTo() {
        // With no camera registered, the preview opens nothing: it sends closeCamera to JavaScript
        // and keeps id -1.
        CameraPreview preview = openCamera();
        assertTrue(jsGot("closeCamera"));
        assertEquals(-1, preview.getID());

        // A single front camera at id 0, and then surfaceCreated is called again to reopen.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        preview.surfaceCreated(preview.getHolder());
        Camera.Parameters parameters = Camera.open(0).getParameters();
        assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
        assertEquals(640, preview.uWidth); // no size at 1.5 or wider: the camera's own preview size
        AppActivity.switchCamera();
        // With only one camera, switching lands on id 0 again.
        assertEquals(0, preview.getID());
    }

    @Test
    public void bitmapFromUriIsSampledByItsLongerSideAndCompressed() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2520x1000 PNG, so the width is the longer side.
        ImageIO.write(new BufferedImage(2520, 1000, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://photos/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));

        Bitmap bitmap = CameraPreview.getBitmapFormUri(activity, uri);
        // 2520 / 630 = 4 and 1000 / 250 = 4, so both sides were divided by the same factor.
        assertEquals(630, bitmap.getWidth());
        assertEquals(250, bitmap.getHeight());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Even at JPEG quality 100 the result stays within 100 KB.
        assertTrue(jpeg.size() <= 100 * 1024);
    }
}

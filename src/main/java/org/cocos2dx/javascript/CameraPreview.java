/*
 * A transparent SurfaceView that opens a device camera when its surface is created, preferring the
 * front one, shows a portrait preview and positions itself on screen from a 720 by 1280 design
 * layout. startCamera picks the preview size and stores it in uWidth and uHeight. surfaceCreated
 * then uses those values to size the view and add a zdView overlay built from two rectangles.
 * mCamera and mCameraID track the open camera for switching, for taking pictures and for release
 * when the surface is destroyed. Failures are reported to JavaScript through AppActivity with
 * closeCamera. Static helpers load an image from a Uri, downsample it and JPEG-compress it toward
 * 100 KB.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,Camera.PreviewCallback {
  public static String TAG = "CameraPreview";
  private SurfaceHolder surfaceHolder;
  private Camera mCamera = null;
  /**
   * Overlay added by surfaceCreated. It is null until then, and again after removeView, which lets
   * the next surfaceCreated add a new one.
   */
  private zdView view = null;
  /**
   * ID of the open camera, or -1 when none is open; SwitchCamera and takePicture check it.
   */
  private int mCameraID = -1;

  /**
   * Width and height of the chosen preview size, set by startCamera and read by surfaceCreated for
   * the layout. A size picked by the selection loop always has a width at least 1.5 times its
   * height.
   */
  public int uWidth = 0;
  public int uHeight = 0;

  /**
   * Registering this object as the holder's callback is what drives the camera: surfaceCreated
   * opens it once the surface exists, and surfaceDestroyed releases it.
   */
  public CameraPreview(Context context) {
    super(context);
    surfaceHolder = getHolder(); // 获得surfaceHolder引用
    surfaceHolder.addCallback(this);
    this.setZOrderMediaOverlay(true);         // 置于顶层
    this.getHolder().setFormat(PixelFormat.TRANSPARENT);
  }

  /**
   * Detaches the overlay from the ViewGroup that holds it and forgets it; does nothing when no
   * overlay exists.
   */
  public void removeView() {
    if (view != null) {
    ViewParent vp = view.getParent();

    if (vp instanceof ViewGroup) {
      ((ViewGroup) vp).removeView(view);
    }
    view = null;
   }
  }

  //让图片不超过指定的大小
  public static Bitmap compressImage(Bitmap image){
    // The first pass at quality 100 sets the size the loop tests. The result is decoded again from
    // the final JPEG bytes, so the caller gets a new Bitmap and the input is not recycled.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
    int options = 100;
    int maxkb = 100;
    // Integer division means the loop goes on only at 101 KB or more. The quality drops 100, 90,
    // 80 and so on, and the loop stops after quality 0 even if the image is still too large.
    while (baos.toByteArray().length/1024 > maxkb && options >= 0) {    //循环判断如果压缩后图片是否大于maxkb,大于继续压缩
      baos.reset();//重置baos即清空baos
      image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
      options -= 10;//每次都减少10
    }
    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
    return bitmap;
  }

  //获得图片
  public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
    // Makes two passes over the same Uri. The first decodes bounds only and consumes the stream,
    // so it must be opened again for the real decode.
    InputStream input = ac.getContentResolver().openInputStream(uri);//这里使用Resolver解析来获得图片路径的Stream
    Bitmap bitmap = null;
    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
    onlyBoundsOptions.inJustDecodeBounds = true;
    onlyBoundsOptions.inDither = true;//optional
    onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
    input.close();
    int originalWidth = onlyBoundsOptions.outWidth;
    int originalHeight = onlyBoundsOptions.outHeight;
    // -1 in either dimension means the bounds pass could not decode the data.
    if ((originalWidth == -1) || (originalHeight == -1))
      return null;
    float sH = 945;//设置高度，通过缩放来缩小像素
    float sW = 630;//设置宽度，通过缩放来缩小像素
    int be = 1;
    // The sample size comes from the longer side, or the width for a square. For example, width
    // 2520 over 630 gives 4. An image within 630 by 945 stays at 1.
    if (originalWidth >= originalHeight && originalWidth > sW) {
      be = (int) (originalWidth / sW);
    } else if (originalWidth < originalHeight && originalHeight > sH) {
      be = (int) (originalHeight / sH);
    }
    // The division truncates: width 700 over 630 gives 1, and width 1500 gives 2.
    if (be <= 0)
      be = 1;
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    bitmapOptions.inSampleSize = be;//设置缩放比例
    bitmapOptions.inDither = true;//optional
    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
    input = ac.getContentResolver().openInputStream(uri);
    bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
    input.close();

    return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
  }

  /**
   * The argument is a camera ID from getCameraID, whatever its name says. A negative ID, or any
   * exception from Camera.open, yields null.
   */
  private Camera getCamera(int facing) {
    Camera cam = null;
    try {
      cam = facing < 0 ? null : Camera.open(facing);
    }
    catch (Exception e) {
    }
    return cam;
  }

  /**
   * Returns the first camera ID whose facing matches, or -1 when there is none; info is reused
   * across iterations.
   */
  private int getCameraID(int facing) {

      int cameraID = -1;

      Camera.CameraInfo info = new Camera.CameraInfo();

      for(int id = 0, c = Camera.getNumberOfCameras(); id < c; ++id)
      {
          Camera.getCameraInfo(id, info);

          if(info.facing == facing)
          {
              cameraID = id;
              break;
          }
      }

      return cameraID;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Preview frames are not used.
  }

  /** 释放相机 */
  private void releaseCamera(){
    // The preview callback is cleared before stopping, so no frame is delivered during release.
    // The ID is reset even when no camera was open.
    if(mCamera != null){
      mCamera.setPreviewCallback(null); // 不再接收预览数据
      mCamera.stopPreview();
      mCamera.release();
      mCamera = null;
    }
    mCameraID = -1;
  }

  /**
   * 打开指定的相机并开始预览，失败时通知JS关闭相机
   * @param facing 相机ID
   */
  private void startCamera(int facing) {
    // Every failure path ends by sending closeCamera to JS. mCamera and mCameraID are set before
    // the parameters are read, so a later failure in startPreview resets both through
    // releaseCamera.
    if (facing < 0) {
      AppActivity.sendMessageToJS("closeCamera");
      return;
    }

    Camera camera = getCamera(facing);
    if (camera == null) {
      AppActivity.sendMessageToJS("closeCamera");
      return;
    }

    mCamera = camera;

    mCameraID = facing;

    int dw = 630;
    int dh = 945;

    Camera.Parameters parameters = mCamera.getParameters();
    List<Camera.Size> previewsizes = parameters.getSupportedPreviewSizes();
    // bestRatio 5 is a marker meaning that no size has been accepted yet.
    double bestRatio = 5;
    double targetRatio = 1.5;

    // 选择宽高比不小于1.5、最接近1.5且宽度更大的预览尺寸
    for (int i = 0; i< previewsizes.size(); i++){
      double Cur_h = previewsizes.get(i).height;
      double Cur_w = previewsizes.get(i).width;
      double Cur_r = Cur_w / Cur_h;
      // Starts from 630 by 945. If no supported size is wider than 630 with a ratio of 1.5 or
      // more, the camera's current preview size is kept below.
      if (Cur_r >= targetRatio && Math.abs(bestRatio - targetRatio) > Math.abs(Cur_r - targetRatio) && Cur_w > dw) {
        // Each accepted size must be both closer to 1.5 and wider than the last accepted one, so
        // list order matters. With 1920x1080 listed before 960x640, 1920x1080 (ratio 1.78) is
        // taken first, and 960x640 (ratio 1.5) is then rejected because 960 is not wider than
        // 1920.
        bestRatio = Cur_r;
        dw = (int) Cur_w;
        dh = (int) Cur_h;
      }
    }
    if (bestRatio == 5) {
      Camera.Size current = parameters.getPreviewSize();
      dw = current.width;
      dh = current.height;
    }

    Log.d("w:" + dw, "h:" + dh);

    uHeight = dh;
    uWidth = dw;

    //设置参数，并拍照
    parameters.setPictureFormat(ImageFormat.JPEG);
    parameters.setPreviewSize(dw, dh);// 设置预览照片的大小

    // The saved picture keeps the preview size when the camera supports it, else the supported
    // size closest to the preview's ratio.
    List<Camera.Size> picturesizes = parameters.getSupportedPictureSizes();
    // picture starts as the first supported size. An exact size match stops the search at once,
    // and ties in ratio keep the earlier entry.
    Camera.Size picture = picturesizes.get(0);
    double previewRatio = (double) dw / dh;
    for (int i = 0; i < picturesizes.size(); i++) {
      Camera.Size cur = picturesizes.get(i);
      if (cur.width == dw && cur.height == dh) {
        picture = cur;
        break;
      }
      if (Math.abs((double) cur.width / cur.height - previewRatio)
          < Math.abs((double) picture.width / picture.height - previewRatio)) {
        picture = cur;
      }
    }
    parameters.setPictureSize(picture.width, picture.height);// 设置保存的图片尺寸
    // The preview is rotated to portrait, which is why surfaceCreated treats uHeight as the
    // on-screen width and uWidth as the height.
    mCamera.setDisplayOrientation(90);

    mCamera.setParameters(parameters);
    mCamera.setPreviewCallback(this); // 接收预览数据
    try {
      mCamera.setPreviewDisplay(getHolder());
      mCamera.startPreview();// 开始预览
    } catch (IOException e) {
      e.printStackTrace();
      releaseCamera();
      AppActivity.sendMessageToJS("closeCamera");
    }
  }
  /*切换相机*/
  public void SwitchCamera(){
    // Only acts when a camera is open. It looks up the open camera's facing and opens the first
    // camera facing the other way; when there is no such camera the current one stays open. The
    // current camera is released before the next one is opened.
    if (mCamera != null && mCameraID >=0){
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(mCameraID, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
        int newCameraID = getCameraID(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (newCameraID >= 0){
          releaseCamera();
          startCamera(newCameraID);
        }
      }else {
        int newCameraID = getCameraID(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (newCameraID >= 0){
          releaseCamera();
          startCamera(newCameraID);
        }
      }
    }
  }
  public int getID(){
    return mCameraID;
  }
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Front camera first, back camera as the fallback; with neither, JS is told to close and no
    // layout happens.
    int cameraID = getCameraID(Camera.CameraInfo.CAMERA_FACING_FRONT);
    if (cameraID < 0)
      cameraID = getCameraID(Camera.CameraInfo.CAMERA_FACING_BACK);

    if (cameraID < 0) {
        AppActivity.sendMessageToJS("closeCamera");
        return;
      }
      startCamera(cameraID);

        Display display = AppActivity.pThis.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getRealSize(size);

      // The layout is designed for a 720 by 1280 screen and scaled by the real width ratio
      // fscale_x. The preview band is 900 design units tall with a top margin of 125, and its
      // width is 900 divided by the preview ratio.
      float fx = 720.0f, fy = 1280.0f;

      float fscale_x = size.x/fx;
        float top_scale_y = 125.0f; //顶部边距
      float end_scale_y = 900.0f;

        float new_w = uWidth/(float)uHeight;
        float length_pi = end_scale_y/new_w;

        Log.d(TAG, "surfaceCreated: "+uHeight+","+uWidth+","+new_w);

        ViewGroup.LayoutParams para = this.getLayoutParams();

        // Example on a 1080 by 1920 screen with a 1280 by 720 preview: fscale_x is 1.5, the ratio
        // is 1.778 and length_pi is 506.25. The view is then about 759 wide and 1350 tall, placed
        // at x about 160 and y 187.5, since 1280 times 1.5 fills the screen height exactly.
        float rel_b_x = (fx - length_pi)*0.5f * fscale_x;
        float rel_b_y = (size.y - (fy )*fscale_x )*0.5f + top_scale_y * fscale_x;
        new_w = length_pi*fscale_x;
        float new_h = end_scale_y*fscale_x;
        para.width = (int)new_w;
        para.height = (int)(new_h);

                this.setX(rel_b_x);
                this.setY(rel_b_y);
                this.setLayoutParams(para);

                    // The overlay is built once per attachment. hole1 covers the top of the view
                    // and hole2 the bottom, leaving between them a band new_w*1.5 tall, a 2 by 3
                    // area. In the example hole_h is about 105.5; a preview ratio of exactly 1.5
                    // makes hole_h zero.
                    if (view == null) {
                    Rect hole1, hole2;
                    float hole_h = new_h * 0.5f - new_w * 1.5f * 0.5f;
                    Context context = getContext();
                    hole1 = new Rect((int)(rel_b_x),
                    (int)(rel_b_y),
                    (int)(rel_b_x + new_w),
                    (int)(rel_b_y + hole_h));

                    // hole2's bottom edge is rounded up while the other edges are truncated, so it
                    // reaches the bottom of the view.
                    hole2 = new Rect((int)(rel_b_x),
                    (int)(rel_b_y + hole_h + new_w*1.5f),
                    (int)(rel_b_x + new_w),
                    (int)Math.ceil((rel_b_y + new_h)));

                    view = new zdView(context, hole1, hole2);
                    AppActivity.pThis.addView(view);
                  }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    // 如果你的预览可以改变，则在这里处理.
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Only the camera is released here; the overlay stays in place until removeView is called.
    releaseCamera();
  }

  /**
   * Does nothing unless a camera is open. The callback is passed as the JPEG callback, the third
   * argument of Camera.takePicture, and the picture has the size chosen in startCamera.
   */
  public void takePicture(Camera.PictureCallback pictureCallback){
    if (mCamera != null && mCameraID >=0) {
      mCamera.takePicture(null, null, pictureCallback);
    }
  }
}

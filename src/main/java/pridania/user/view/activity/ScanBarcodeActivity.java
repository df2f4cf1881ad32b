/*
 * Scans a shipment barcode from the camera preview and hands the decoded number on under the
 * "ship_no" extra. onResume opens the camera if the camera permission is held, and onPause closes
 * it. The preview starts only when both the camera and the surface exist; the hasSurface flag lets
 * openCamera and surfaceCreated each start it, whichever of them runs last. Each preview frame is
 * decoded with zxing, first as delivered and then rotated 90 degrees. The first text found sets
 * decoded and goes to onScanned, which either returns it as the result or opens
 * QueryLogisticsActivity, then finishes.
 */
package pridania.user.view.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import pridania.user.R;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫描运单条码：相机预览帧用 zxing 解码，得到的单号作为 "ship_no" 返回。
 * 查快递界面（isLogistics）以 setResult 返回；其它入口直接打开查快递界面查询该单号。
 */
@ContentView(R.layout.activity_scan_barcode)
public class ScanBarcodeActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    @ViewInject(R.id.scanBarcode_SV)
    private SurfaceView surfaceView;

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    private Camera camera;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed. Because the surface and the camera
     * can become ready in either order, openCamera and surfaceCreated both check it before
     * starting the preview.
     */
    private boolean hasSurface;
    /**
     * 只处理第一个解出的结果
     */
    private boolean decoded;
    /**
     * 预览帧尺寸（打开相机时从预览参数取得）
     */
    public int previewWidth;
    public int previewHeight;
    private MultiFormatReader multiFormatReader;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "扫码界面";
    }

    @Override
    protected void initVariable() {
        multiFormatReader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing spend more time on each frame in exchange for finding codes it
        // would otherwise miss.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        multiFormatReader.setHints(hints);
        // Registered here so that surfaceCreated and surfaceDestroyed keep hasSurface up to date
        // for openCamera.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("扫一扫");
        tvRight.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When requestPermission returns false, no camera is opened on this pass; the next
        // onResume checks again.
        if (requestPermission(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // onResume can run again while a camera is still held; this guard keeps a second open from
        // replacing the held reference.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() throws a RuntimeException when the camera cannot be connected, and
            // returns null when the device has no back camera. Both cases end in the null check
            // below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "打开相机失败", e);
        }
        if (camera == null) {
            Toast.showShort(context, "无法打开相机");
            return;
        }
        // The preview size is read before any frame arrives, because onPreviewFrame needs it to
        // know the layout of the frame bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // This only turns the on-screen preview. The frame bytes keep the sensor orientation,
        // which is why onPreviewFrame also tries a rotated copy.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview once it does.
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "相机预览失败", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before the preview stops and the camera is released, so no
            // frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧预览（NV21，尺寸为 previewWidth x previewHeight）。竖屏拿手机时条码在帧里是竖的，
     * 横向解不出时把亮度平面转90度再解一次。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text == null) {
            // The rotated plane is previewHeight pixels wide and previewWidth pixels tall, so the
            // two dimensions are swapped for the second attempt.
            text = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
        }
        if (text != null) {
            decoded = true;
            Log.e(TAG, "ship_no=" + text);
            onScanned(text);
        }
    }

    private String decode(byte[] data, int width, int height) {
        // The luminance source covers the whole frame with no crop. For NV21 data it reads only
        // the first width*height bytes, which hold the Y plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Running in finally, reset clears the reader between attempts whether the decode
            // succeeded or threw.
            multiFormatReader.reset();
        }
    }

    /**
     * 亮度平面顺时针转90度
     */
    private byte[] rotate(byte[] data, int width, int height) {
        // Only the Y plane is copied, so the result has width*height bytes and no chroma.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example with width 4 and height 2: the pixel at x=0, y=0 lands at 0*2+2-0-1 = 1,
                // which is row 0, column 1 of the 2-wide image. The pixel at x=3, y=1 lands at
                // 3*2+2-1-1 = 6, which is row 3, column 0. The top-left corner therefore moves to
                // the top-right corner, a clockwise turn.
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        return rotated;
    }

    private void onScanned(String shipNo) {
        // A missing extra defaults to false, so any entry that does not set isLogistics opens the
        // query screen directly.
        if (getIntent().getBooleanExtra("isLogistics", false)) {
            setResult(RESULT_OK, new Intent().putExtra("ship_no", shipNo));
        } else {
            startActivity(new Intent(context, QueryLogisticsActivity.class).putExtra("ship_no", shipNo));
        }
        // Called on both paths, so the scanner never stays open behind the result.
        finish();
    }
}

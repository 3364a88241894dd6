package com.solbeno.xincap.zxing.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solbeno.xincap.activity.HandlerActivity;

/**
 * Takes one preview frame at a time, decodes it as a QR code on a worker thread and hands the
 * result to the activity on the main thread. A frame without a code asks for the next one.
 */
public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    private final HandlerActivity mActivity;
    private final Camera mCamera;
    private final Camera.Size mPreviewSize;
    private final HandlerThread mDecodeThread = new HandlerThread("decode");
    private final Handler mDecodeHandler;
    private final QRCodeReader mReader = new QRCodeReader();

    public CaptureActivityHandler(HandlerActivity activity, Camera camera) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mCamera = camera;
        mPreviewSize = camera.getParameters().getPreviewSize();
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        requestNextFrame();
    }

    public void requestNextFrame() {
        mCamera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data);
            }
        });
    }

    private void decode(byte[] data) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
                    mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        final Result decoded = result;
        post(new Runnable() {
            @Override
            public void run() {
                if (decoded != null) {
                    mActivity.handleDecode(decoded, null);
                } else {
                    requestNextFrame();
                }
            }
        });
    }

    /**
     * Stops the preview callback and the worker; no result is delivered afterwards.
     */
    public void quitSynchronously() {
        mCamera.setOneShotPreviewCallback(null);
        mDecodeThread.quit();
        try {
            mDecodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        removeCallbacksAndMessages(null);
    }
}

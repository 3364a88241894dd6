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

    private final HandlerActivity activity;
    private final Camera camera;
    private final Camera.Size previewSize;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final QRCodeReader reader = new QRCodeReader();

    public CaptureActivityHandler(HandlerActivity activity, Camera camera) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.camera = camera;
        previewSize = camera.getParameters().getPreviewSize();
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        requestNextFrame();
    }

    public void requestNextFrame() {
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data);
            }
        });
    }

    private void decode(byte[] data) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                    previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        final Result decoded = result;
        post(new Runnable() {
            @Override
            public void run() {
                if (decoded != null) {
                    activity.handleDecode(decoded, null);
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
        camera.setOneShotPreviewCallback(null);
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        removeCallbacksAndMessages(null);
    }
}

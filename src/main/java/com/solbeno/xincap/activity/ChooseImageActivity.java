/*
 * Lets the user take a photo or pick one from the gallery, then saves a reduced JPEG copy and
 * returns its path. The camera writes to a fixed capture.jpg under the app save path, while the
 * gallery returns a content Uri; either source is decoded at a power-of-two sample size and
 * recompressed at quality 90 into a new timestamp-named file. The path comes back as the
 * "filePath" extra with RESULT_OK, and a cancel or any failure finishes with no result set.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.constants.Constant;
import com.solbeno.xincap.utils.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择一张图片：拍照或从相册选择，缩小后保存，返回文件路径
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult whether the image came from the camera or the
     * gallery.
     */
    private static final int REQUEST_CODE_CAPTURE = 1;
    private static final int REQUEST_CODE_PICK = 2;

    /**
     * Set when the camera is chosen and read back in onActivityResult.
     */
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertdialog1);
        TextView tv_paizhao = (TextView) findViewById(R.id.tv_content1);
        tv_paizhao.setText("拍照");
        tv_paizhao.setOnClickListener(this);
        TextView tv_xiangce = (TextView) findViewById(R.id.tv_content2);
        tv_xiangce.setText("从相册选择");
        tv_xiangce.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_content1:
                // The same file name is used each time, so a new capture overwrites the previous
                // one.
                mCaptureFile = new File(AppUtil.getBaseSavePath(mContext) + "capture.jpg");
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
                startActivityForResult(capture, REQUEST_CODE_CAPTURE);
                break;
            case R.id.tv_content2:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK ends this screen without setting a result.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // Any request code other than the capture code is treated as a gallery pick.
        Uri uri = requestCode == REQUEST_CODE_CAPTURE ? Uri.fromFile(mCaptureFile) : data.getData();
        // A timestamp name means each saved copy is a new file, while capture.jpg is reused.
        String filePath = AppUtil.getBaseSavePath(mContext) + System.currentTimeMillis() + ".jpg";
        try {
            Bitmap bitmap = decode(uri);
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent intent = new Intent();
            intent.putExtra("filePath", filePath);
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            // On failure setResult is never called, so the caller sees the default cancelled
            // result.
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Decodes the picture sampled down to about PHOTO_DIS_WIDTH x PHOTO_DIS_HEIGHT.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without decoding pixels.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while halving again still leaves the long side at least
        // PHOTO_DIS_WIDTH and the short side at least PHOTO_DIS_HEIGHT. Comparing long and short
        // sides makes portrait and landscape images behave alike, and an image already below the
        // limits stays at 1.
        while (longSide / (options.inSampleSize * 2) >= Constant.PHOTO_DIS_WIDTH
                && shortSide / (options.inSampleSize * 2) >= Constant.PHOTO_DIS_HEIGHT) {
            options.inSampleSize *= 2;
        }
        // The stream is reopened because the bounds pass has already consumed and closed the first
        // one.
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}

/*
 * Abstract base for barcode-scanning screens: subclasses supply the viewfinder and decode
 * callbacks and the CaptureActivityHandler. This mContext hides BaseActivity's field and holds the
 * activity itself.
 */
package com.solbeno.xincap.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;
import com.solbeno.xincap.zxing.decoding.CaptureActivityHandler;
import com.solbeno.xincap.zxing.view.ViewfinderView;

public abstract class HandlerActivity extends BaseActivity {

	protected CaptureActivityHandler handler;

	public abstract ViewfinderView getViewfinderView();

	public abstract void handleDecode(Result result, Bitmap barcode);

	public abstract void drawViewfinder();

	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops the handler and waits before nulling it, so a new one must be created when the
			// screen resumes.
			handler.quitSynchronously();
			handler = null;
		}
	}

	public Handler getHandler() {
		return handler;
	}
}

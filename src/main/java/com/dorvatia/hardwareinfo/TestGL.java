/*
 * Starts a GL surface only to learn the GPU's identity strings, then returns them and finishes.
 * Once the surface exists, the renderer reads the strings on the GL thread and posts a message;
 * the handler runs close on the UI thread, which puts vendor and renderer into the result with
 * RESULT_OK.
 */
package com.dorvatia.hardwareinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TestGL extends Activity {
	/*	===================================================================
	 * 		variables
	 * 	===================================================================	*/
	GLSurfaceView mGLSurfaceView;
	/**
	 * Only vendor and renderer are sent back; version and extensions stay in this activity.
	 */
	public void close() {
		Intent intent = new Intent();
		intent.putExtra("vendor", vendor);
		intent.putExtra("renderer", rendererName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        setResult(RESULT_OK, intent);
		finish();
		this.overridePendingTransition(0, 0);
	}
	
	/**
	 * Created on the main thread with the activity, so the close it triggers runs on the UI
	 * thread, not the GL thread.
	 */
	final Handler closeHandler = new Handler() {
		public void handleMessage(Message msg) {
	        switch (msg.what) {
            case 0:
            	close();
	        	break;
	        }
		}
	};
	
	GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
		@Override
		public void onDrawFrame(GL10 gl) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		    gl.glClearColor(8.0f, 8.0f, 8.0f, 0.0f);
		    rendererName = gl.glGetString(gl.GL_RENDERER);
		    vendor = gl.glGetString(gl.GL_VENDOR);
		    version = gl.glGetString(gl.GL_VERSION);
		    extensions = gl.glGetString(gl.GL_EXTENSIONS);
			// Posted after the four fields are set, so close reads filled values.
			Message.obtain(closeHandler, 0).sendToTarget();

		}
	};

	String extensions = null;
	String rendererName = null;
	String vendor = null;
    String version = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mGLSurfaceView = new GLSurfaceView(this);
		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
		mGLSurfaceView.setEGLConfigChooser(8,8,8,8,16,0);
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);  
		mGLSurfaceView.setRenderer(renderer);
		setContentView(mGLSurfaceView);
    }
}

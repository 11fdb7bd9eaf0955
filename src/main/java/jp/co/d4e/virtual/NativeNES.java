package jp.co.d4e.virtual;

import android.graphics.Bitmap;

/** Provides functionality to interface with the native emulation library. */
public abstract class NativeNES {
	static {
		// A load failure is only printed. The class still initializes, and the first native call
		// then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("nes");
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Pause the emulation */
	public static native void pause(int paused);

	/** Initialize emulation */
	public static native void init(Bitmap frameBuffer, Bitmap background,
								   Bitmap drawPad, byte[] leftUp,
								   byte[] rightUp, byte[] leftDown,
								   byte[] rightDown, boolean resume,
								   boolean clearBack, String romName);

	/** Start emulation */
	public static native void start();

	/** Stop the emulation */
	public static native void stop();

	/** Get the save data of the specified slot */
	public static native byte[] getSaveData(int slot);

	/** Get the viewport parameters */
	public static native int[] getVPParam();

	/** Draws a frame */
	public static native void onDrawFrame(float transparency, int padState);

	/** Draws a frame together with the directional pad. */
	public static native void onDrawFrameWithPad(float transparency, int padState,
												 double centerX, double centerY,
												 double knobX, double knobY);

	/** Called when the surface size changes */
	public static native void onSurfaceChanged(int width, int height);

	/** Called when the surface is created */
	public static native void onSurfaceCreated();

	/** Sets the save data of the specified slot. */
	public static native void setSaveData(int index, byte[] buffer);

	/** Perform quick load at the specified position */
	public static native void performQuickLoad(int slot);

	/** Quick save at specified location */
	public static native void performQuickSave(int slot);

	public static native int isContain(float x, float y);

	/** Passes the asset manager used to read resource files */
	public static native void passTheAssetManager(Object mgr, String path);
}

package app.emulator;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * Contract between the screens and an emulation backend. The implementation shown forwards nearly
 * every call to static native methods, so all instances drive one shared native emulator state.
 * Slot and index arguments are passed through unchanged.
 */
public interface EmulatorCore {
	/** Pauses the emulator */
	void pause(final int paused);

	/** Starts the emulator */
	void start();

	/** Stops the emulator */
	void stop();

	/** Quick loads with the specified save slot number */
	void quickLoad(final int slot);

	/** Quick saves at the specified save slot number. */
	void quickSave(final int slot);

	/** Initializes the emulation core */
	void initialize(final Bitmap bmFrame, final Bitmap bmBackBuf,
					final Bitmap bmDrawPad, final byte[] bufJoyLeftUp,
					final byte[] bufJoyRightUp, final byte[] bufJoyLeftDown,
					final byte[] bufJoyRightDown, final int mirrorType,
					final AssetManager assetMgr, final boolean resume,
					final boolean clearBack,
					final String romName);

	/** Draws a frame */
	void drawFrame(final int padState);

	/** Called when the drawing surface size changes */
	void surfaceChanged(final int width, final int height);

	/** Retrieves the save file name of the specified slot */
	String getSaveFileName(final int index);

	/** Retrieves the byte array corresponding to storage data */
	byte[] getSaveData(final int index);

	/** Updates the viewport configuration. */
	void updateViewport();

	/** Called when the drawing surface is created */
	void surfaceCreated();

	/** Pad bit of the A button */
	int getAButtonMask();

	/** Pad bit of the Start button */
	int getStartButtonMask();

	/** Set the memory restore data corresponding to the specified index */
	void setSaveData(final int index, final byte[] data);

	/** Pad bit of the extra button on the Q key */
	int getExtraButtonMask();

	/** Pad bit of the Select button */
	int getSelectButtonMask();

	/** Pad bit of the B button */
	int getBButtonMask();
}

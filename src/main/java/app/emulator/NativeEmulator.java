package app.emulator;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import input.Settings;
import input.VirtualStick;

import jp.co.d4e.virtual.NativeNES;

/**
 * The ROM is kept in a static field, so creating another instance replaces the ROM that
 * getSaveFileName, getRomFileName and usesAssetManager return for every existing instance.
 */
public class NativeEmulator implements EmulatorCore {
	/** Corresponds to the ROM to be executed */
	private static RomData romData;

	/** Transparency taken from the display setting (percent / 100) */
	private float transparency;

	public NativeEmulator(final RomData romData) {
		NativeEmulator.romData = romData;
	}

	/** Sets the pause request */
	@Override
	public void pause(final int paused) {
		NativeNES.pause(paused);
	}

	/** Starts the native emulator */
	@Override
	public void start() {
		NativeNES.start();
	}

	/** Stops emulation operation */
	@Override
	public void stop() {
		NativeNES.stop();
	}

	/** B is bit 1 */
	@Override
	public int getBButtonMask() {
		return 2;
	}

	/** Quick load with specified storage slot index */
	@Override
	public void quickLoad(final int index) {
		NativeNES.performQuickLoad(index);
	}

	/** Quick save with specified storage slot index */
	@Override
	public void quickSave(final int index) {
		NativeNES.performQuickSave(index);
	}

	/** Initialize the frame buffer and pass the argument */
	@Override
	public void initialize(final Bitmap bmFrame, final Bitmap bmBackBuf,
						   final Bitmap bmDrawPad,
						   final byte[] bufJoyLeftUp,
						   final byte[] bufJoyRightUp,
						   final byte[] bufJoyLeftDown,
						   final byte[] bufJoyRightDown,
						   final int mirrorType,
						   final AssetManager assetMgr,
						   final boolean resume,
						   final boolean clearBack,
						   final String romName) {
		// The asset manager is handed over before init, so the native side already has it when
		// init runs. It is passed only when bit 0 of the ROM flags is set.
		if (usesAssetManager()) {
			NativeNES.passTheAssetManager(assetMgr, getRomFileName());
		}
		NativeNES.init(bmFrame, bmBackBuf, bmDrawPad,
					   bufJoyLeftUp, bufJoyRightUp,
					   bufJoyLeftDown, bufJoyRightDown,
					   resume, clearBack, romName);
	}

	/** Draws a frame, with the virtual pad if it is active */
	@Override
	public void drawFrame(final int padState) {
		// transparency is set only by updateViewport. Until that has run, frames are drawn with 0.0f.
		final VirtualStick virtualStick = VirtualStick.getInstance();

		if (virtualStick.isActive()) {
			NativeNES.onDrawFrameWithPad(transparency, padState, virtualStick.getCenterX(),
										 virtualStick.getCenterY(),
										 virtualStick.getKnobX(),
										 virtualStick.getKnobY());
		}
		else {
			NativeNES.onDrawFrame(transparency, padState);
		}
	}

	/** Passes the new surface size to the native side */
	@Override
	public void surfaceChanged(final int width, final int height) {
		NativeNES.onSurfaceChanged(width, height);
	}

	/** Return the save file name of the slot */
	@Override
	public String getSaveFileName(final int index) {
		return romData.getSaveFileName(index);
	}

	/** Returns a byte array corresponding to the storage data */
	@Override
	public byte[] getSaveData(final int index) {
		return NativeNES.getSaveData(index);
	}

	/** Updates the configuration for the viewport. */
	@Override
	public void updateViewport() {
		final Settings userSettings = Settings.getInstance();
		final VirtualStick virtualStick = VirtualStick.getInstance();
		// Get viewport information from the native side
		int[] parameter = NativeNES.getVPParam();

		// Set according to control type
		switch (userSettings.getCtlType()) {
		case 0:
			virtualStick.configure(0,
								   (float) parameter[0],
								   (float) parameter[1],
								   userSettings.getRadius(),
								   userSettings.getAngle());
			break;

		case 1:
			virtualStick.configure(1,
								   0.0, 0.0,
								   userSettings.getRadius(),
								   userSettings.getAngle());
			break;

		case 2:
			virtualStick.configure(2,
								   0.0, 0.0,
								   userSettings.getRadius(),
								   userSettings.getAngle());
			break;

		default:
			break;
		}
		virtualStick.setSectors(45.0, 45.0);
		// parameter[2] holds the raw bit pattern of a float in an int slot. It must be
		// reinterpreted, because a numeric cast would yield a different value.
		virtualStick.setScale(Float.intBitsToFloat(parameter[2]));

		// For example, a display setting of 75 gives 0.75f.
		transparency = userSettings.getDisplayTransp() / 100.0f;
	}

	/** Notifies the native side that the surface was created */
	@Override
	public void surfaceCreated() {
		NativeNES.onSurfaceCreated();
	}

	/** A is bit 0 */
	@Override
	public int getAButtonMask() {
		return 1;
	}

	/** Start is bit 3 */
	@Override
	public int getStartButtonMask() {
		return 8;
	}

	/** Restore save data of specified index */
	@Override
	public void setSaveData(final int index, final byte[] data) {
		NativeNES.setSaveData(index, data);
	}

	/** The extra button is bit 15 */
	@Override
	public int getExtraButtonMask() {
		return 0x8000;
	}

	/** Select is bit 2 */
	@Override
	public int getSelectButtonMask() {
		return 4;
	}

	/** Return file name */
	public String getRomFileName() {
		return romData.getFileName();
	}

	/** Determine whether to use the asset manager
	 *
	 * @return {@code true} if the ROM flags request the asset manager, {@code false} otherwise
	 */
	public boolean usesAssetManager() {
		return (romData.getFlags() & 1) != 0;
	}
}

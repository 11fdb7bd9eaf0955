/*
 * Holds a ROM's file name and flags, and derives each slot's save file name from the ROM name. The
 * tests use that name to create and find save files.
 */
package app.emulator;

/** The ROM to run: its file name, its flags, and the names of its save files. */
public class RomData {
	/** ROM file name */
	private final String fileName;

	/** ROM flags; bit 0 requests the asset manager */
	private final int flags;

	public RomData(final String romFileName, final int flags) {
		this.fileName = romFileName;
		this.flags = flags;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFlags() {
		return flags;
	}

	/** Save file name of the slot, for example game.nes.1.sav for slot 1 */
	public String getSaveFileName(final int slot) {
		return fileName + "." + slot + ".sav";
	}
}

/*
 * Stands in for the native emulator library "nes" (the cartridge emulation engine and its GL
 * renderer), which can't be had here: a Robolectric shadow of NativeNES, registered in
 * src/test/resources/robolectric.properties. It emulates nothing and draws nothing; it keeps the
 * books of a small machine state (frame count, last pad bits) and of 8 save slots, computed from
 * its inputs, and lays out a stick and four pad buttons on the surface.
 */
package jp.co.d4e.virtual;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNES.class)
public class ShadowNativeNES {
    /** Slot 1 is the suspend slot. */
    private static final int SUSPEND_SLOT = 1;
    private static final byte[][] slots = new byte[8][];
    private static int frames;
    private static int pad;
    private static boolean started;
    private static boolean paused;
    private static int width;
    private static int height;

    private static byte[] snapshot() {
        return ByteBuffer.allocate(8).putInt(frames).putInt(pad).array();
    }

    private static void restore(byte[] data) {
        ByteBuffer state = ByteBuffer.wrap(data);
        frames = state.getInt();
        pad = state.getInt();
    }

    private static void frame(int padBits) {
        if (started && !paused) {
            frames++;
            pad = padBits;
        }
    }

    @Implementation
    protected static void init(Bitmap frameBuffer, Bitmap background, Bitmap drawPad, byte[] leftUp,
                               byte[] rightUp, byte[] leftDown, byte[] rightDown, boolean resume,
                               boolean clearBack, String romName) {
        frames = 0;
        pad = 0;
        started = false;
        paused = false;
        if (resume && slots[SUSPEND_SLOT] != null) {
            restore(slots[SUSPEND_SLOT]);
        }
    }

    @Implementation
    protected static void start() {
        started = true;
    }

    @Implementation
    protected static void stop() {
        started = false;
    }

    @Implementation
    protected static void pause(int pause) {
        paused = pause != 0;
    }

    @Implementation
    protected static void onDrawFrame(float transparency, int padBits) {
        frame(padBits);
    }

    @Implementation
    protected static void onDrawFrameWithPad(float transparency, int padBits, double centerX,
                                             double centerY, double knobX, double knobY) {
        frame(padBits);
    }

    @Implementation
    protected static void performQuickSave(int slot) {
        slots[slot] = snapshot();
    }

    @Implementation
    protected static void performQuickLoad(int slot) {
        if (slots[slot] != null) {
            restore(slots[slot]);
        }
    }

    @Implementation
    protected static void setSaveData(int slot, byte[] data) {
        slots[slot] = data;
    }

    /** The suspend slot always gives the current state. */
    @Implementation
    protected static byte[] getSaveData(int slot) {
        return slot == SUSPEND_SLOT ? snapshot() : slots[slot];
    }

    @Implementation
    protected static void onSurfaceChanged(int w, int h) {
        width = w;
        height = h;
    }

    @Implementation
    protected static void onSurfaceCreated() {
    }

    @Implementation
    protected static void passTheAssetManager(Object mgr, String path) {
    }

    /** Layout unit: a twelfth of the surface height. */
    private static float unit() {
        return height / 12f;
    }

    /** Stick centre x and y at the bottom left, and its scale against a 1080 px high surface. */
    @Implementation
    protected static int[] getVPParam() {
        float u = unit();
        return new int[] {(int) (3 * u), (int) (height - 3 * u), Float.floatToIntBits(height / 1080f)};
    }

    /** A and B at the right, Select and Start at the bottom centre; a square of side 2 units each. */
    @Implementation
    protected static int isContain(float x, float y) {
        float u = unit();
        float[][] buttons = {
                {0x01, width - 1.5f * u, height - 3 * u}, {0x02, width - 4 * u, height - 3 * u},
                {0x04, width / 2f - 1.5f * u, height - u}, {0x08, width / 2f + 1.5f * u, height - u}};
        for (float[] b : buttons) {
            if (Math.abs(x - b[1]) < u && Math.abs(y - b[2]) < u) {
                return (int) b[0];
            }
        }
        return 0;
    }
}

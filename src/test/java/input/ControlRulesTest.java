/*
 * Checks the touch controls: how VirtualStick turns a drag into pad direction bits, how fixed and
 * floating sticks accept presses, and how PadInput keeps each finger's bits across multi-pointer
 * events. The stick tests drive a standalone stick. The pad tests build MotionEvents by hand and
 * pass them through PadInput, which reads the shared VirtualStick instance that pad() configures.
 * The bits seen here are 0x01 for A and 0x02 for the button beside it, 0x10 up, 0x20 down, 0x40
 * left and 0x80 right, with diagonals as sums of two directions.
 */
package input;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import app.emulator.NativeEmulator;
import app.emulator.RomData;
import jp.co.d4e.virtual.NativeNES;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    /** Drags from the stick's centre at (100, 100) to the angle, counterclockwise from the right. */
    private static int drag(VirtualStick stick, double degrees) {
        // The y term is subtracted because screen y grows downward, so 90° lands above the centre,
        // at (100, 50).
        double rad = Math.toRadians(degrees);
        return stick.onDrag((float) (100 + 50 * Math.cos(rad)), (float) (100 - 50 * Math.sin(rad)));
    }

    @Test
    public void theStickGivesEightDirectionsInItsBands() {
        VirtualStick stick = new VirtualStick();
        stick.configure(0, 100, 100, 10, 45);
        stick.setSectors(45, 45);
        // Right (0x80) holds to 20° and again from 340°. The up-right diagonal 0x90, which is 0x80
        // | 0x10, covers 25° to 65°, and up alone (0x10) starts by 70°.
        int[][] bands = {{0, 0x80}, {20, 0x80}, {25, 0x90}, {65, 0x90}, {70, 0x10}, {90, 0x10},
                {135, 0x50}, {180, 0x40}, {225, 0x60}, {270, 0x20}, {315, 0xA0}, {340, 0x80}};
        for (int[] band : bands) {
            assertEquals("at " + band[0], band[1], drag(stick, band[0]));
        }
        // The point (105, 95) lies about 7 units from the centre, which the stick reads as no
        // direction.
        assertEquals("inside the dead zone", 0, stick.onDrag(105, 95));
    }

    @Test
    public void sectorsWidenTheHorizontalBandsAndAreClamped() {
        VirtualStick stick = new VirtualStick();
        stick.configure(0, 100, 100, 10, 45);
        stick.setSectors(30, 20);
        // With sectors (30, 20), 50° still reads right alone, 70° reads the diagonal and 80° is
        // already up alone.
        assertEquals(0x80, drag(stick, 50));
        assertEquals(0x90, drag(stick, 70));
        assertEquals(0x10, drag(stick, 80));
        // The negative second value is clamped. At (60, -5), 60° still reads right and 70° already
        // reads up, so neither angle gives a diagonal.
        stick.setSectors(60, -5);
        assertEquals(0x80, drag(stick, 60));
        assertEquals(0x10, drag(stick, 70));
    }

    @Test
    public void aFixedStickTakesPressesNearItsCentreOnly() {
        VirtualStick stick = new VirtualStick();
        stick.configure(0, 100, 100, 10, 45);
        stick.setScale(2);
        // At scale 2, a press 120 units from the centre is taken, but one 160 units away is
        // refused.
        assertTrue(stick.press(220, 100));
        assertFalse(stick.press(260, 100));
        stick.onDrag(200, 100);
        // After a drag and a release, the fixed stick stays active and its knob returns to the
        // centre x of 100.
        stick.release();
        assertTrue(stick.isActive());
        assertEquals(100, stick.getKnobX(), 0);
    }

    @Test
    public void aFloatingStickCentresOnItsFirstPressUntilReleased() {
        VirtualStick stick = new VirtualStick();
        stick.configure(2, 0, 0, 10, 45);
        // Type 2 has a (0, 0) centre. The first press moves the centre to (500, 400), a second
        // press while held is refused, and release makes the stick inactive again.
        assertTrue(stick.press(500, 400));
        assertTrue(stick.isActive());
        assertFalse(stick.press(900, 100));
        assertEquals(500, stick.getCenterX(), 0);
        stick.release();
        assertFalse(stick.isActive());
    }

    /**
     * Builds a multi-pointer event; a third array element sets the pointer id, otherwise the id is
     * the array index. As Android does, the tests list every pointer still down, including the one
     * that an ACTION_POINTER_UP lifts.
     */
    private static MotionEvent event(int action, float[]... pointers) {
        PointerProperties[] props = new PointerProperties[pointers.length];
        PointerCoords[] coords = new PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            props[i] = new PointerProperties();
            props[i].id = pointers[i].length > 2 ? (int) pointers[i][2] : i;
            coords[i] = new PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        return MotionEvent.obtain(0, 0, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static PadInput pad() {
        // Sets a 2400 by 1080 surface and puts the shared stick at (270, 810) with scale 1,
        // against which the touch positions below are read.
        NativeNES.onSurfaceChanged(2400, 1080);
        VirtualStick.getInstance().configure(0, 270, 810, 10, 45);
        VirtualStick.getInstance().setScale(1);
        return new PadInput(new NativeEmulator(new RomData("test.nes", 0)));
    }

    @Test
    public void eachFingerKeepsItsButtonUntilItLifts() {
        PadInput pad = pad();
        float[] a = {2265, 810};
        float[] b = {2040, 810};
        pad.onTouch(null, event(MotionEvent.ACTION_DOWN, a));
        assertEquals(0x01, pad.getState());
        // The pointer index goes in the action's upper bits; index 1 is the second listed finger,
        // b at (2040, 810), which adds 0x02.
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
        assertEquals(0x03, pad.getState());
        // Lifting index 1 drops only b's bit, so a keeps 0x01.
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
        assertEquals(0x01, pad.getState());
        pad.onTouch(null, event(MotionEvent.ACTION_UP, a));
        assertEquals(0, pad.getState());
    }

    @Test
    public void liftingTheStickFingerClearsOnlyItsDirection() {
        PadInput pad = pad();
        float[] stick = {270, 650};
        float[] a = {2265, 810};
        // The stick finger lands on the centre first. It then moves 160 units up, to (270, 650),
        // as a second finger presses A, giving 0x10 | 0x01.
        pad.onTouch(null, event(MotionEvent.ACTION_DOWN, new float[] {270, 810}));
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), stick, a));
        assertEquals(0x11, pad.getState());
        // ACTION_POINTER_UP with no index bits lifts index 0, the stick finger, so only its up bit
        // clears.
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_UP, stick, a));
        assertEquals(0x01, pad.getState());
        // The A finger is no longer listed, and the only pointer, id 0 at (1200, 300), touches no
        // button, so the state falls to 0.
        pad.onTouch(null, event(MotionEvent.ACTION_MOVE, new float[] {1200, 300}));
        assertEquals("a free finger off every button adds nothing", 0, pad.getState());
    }

    @Test
    public void theStickFingerIsFoundByItsIdAndACancelClearsAll() {
        PadInput pad = pad();
        // Explicit ids 0, 1 and 2 let the stick finger change its index while keeping id 1.
        float[] a = {2265, 810, 0};
        float[] stick = {270, 760, 1};
        float[] b = {2040, 810, 2};
        pad.onTouch(null, event(MotionEvent.ACTION_DOWN, a));
        // A press 50 units above the stick centre reads up, 0x10, at once, with no drag.
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, stick));
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, stick, b));
        assertEquals(0x13, pad.getState());
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_UP, a, stick, b));
        assertEquals(0x12, pad.getState());
        // After a lifts, the stick finger moves from index 1 to index 0. Lifting index 0 now
        // clears the up bit and leaves b's 0x02, so the pad follows the finger by id 1, not by
        // index.
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_UP, stick, b));
        assertEquals("the stick finger, now at index 0, lifts", 0x02, pad.getState());
        pad.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b, stick));
        assertEquals(0x12, pad.getState());
        // ACTION_CANCEL clears every bit and releases the stick, so a later first touch at A sets
        // only 0x01.
        pad.onTouch(null, event(MotionEvent.ACTION_CANCEL, b, stick));
        assertEquals(0, pad.getState());
        pad.onTouch(null, event(MotionEvent.ACTION_DOWN, new float[] {2265, 810}));
        assertEquals("the stick was given up", 0x01, pad.getState());
    }
}

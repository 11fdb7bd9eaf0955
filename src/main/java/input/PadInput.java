/*
 * Turns Android key and touch events into one int bitmask of held pad buttons, which getState
 * returns. Keys set or clear single mapped bits. Touches rebuild the whole mask from every
 * pointer: a finger over an on-screen button adds the bits NativeNES.isContain returns, and the
 * first finger that misses every button and is accepted by the shared VirtualStick owns the stick
 * and adds its direction bits. Both handlers write the same state field, so a touch event can drop
 * bits that keys set.
 */
package input;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.emulator.EmulatorCore;
import jp.co.d4e.virtual.NativeNES;

/**
 * パッド（ボタン）入力管理クラス
 */
public class PadInput {
    /**
     * -1 while no finger drives the stick. It is set when stick.press accepts a finger, and reset
     * when that finger lifts or on ACTION_UP or ACTION_CANCEL.
     */
    private int pointerId; // パッドの場合は1画面1操作なので、操作中のIDは1つのみ
    private boolean enabled;

    /**
     * Held buttons as OR-ed bits, taken from buttonMasks entries, hit test results and stick
     * results.
     */
    private int state;
    private int scratch;
    private int buttonMasks[];

    public PadInput(EmulatorCore core) {
        this.enabled = true;
        this.pointerId = -1;
        // Index layout: 0 to 3 take the core's A, B, Select and Start masks, 4 to 7 are the fixed
        // bits onKey uses for up, right, down and left, and 8 takes the core's extra mask.
        this.buttonMasks = new int[9];

        this.buttonMasks[0] = core.getAButtonMask();
        this.buttonMasks[1] = core.getBButtonMask();
        this.buttonMasks[2] = core.getSelectButtonMask();
        this.buttonMasks[3] = core.getStartButtonMask();
        this.buttonMasks[4] = 0x10;
        this.buttonMasks[5] = 0x80;
        this.buttonMasks[6] = 0x20;
        this.buttonMasks[7] = 0x40;
        this.buttonMasks[8] = core.getExtraButtonMask();

        this.state = 0;
        this.scratch = 0;
    }

    /**
     * パッドヒットチェック
     */
    private int hitTest(float x, float y) {
        // onTouch reads a result of 0 as no button under the point, which lets that finger try the
        // stick instead.
        return NativeNES.isContain(x, y);
    }

    public int getState() {
        return state;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Every path returns true, including when disabled and for unmapped keys, so each key
        // event is reported as consumed.
        if (!enabled) {
            return true;
        }

        int value = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                value = buttonMasks[7];
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                value = buttonMasks[5];
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                value = buttonMasks[4];
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                value = buttonMasks[6];
                break;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                value = buttonMasks[0];
                break;
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_BUTTON_X:
                value = buttonMasks[1];
                break;
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                value = buttonMasks[2];
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_START:
                value = buttonMasks[3];
                break;
            case KeyEvent.KEYCODE_Q:
                value = buttonMasks[8];
                break;
            default:
                return true;
        }

        // A down sets the key's bits, and repeated downs leave the mask unchanged. Any other
        // action clears them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            state |= value;
        } else {
            state &= ~value;
        }

        return true;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            return true;
        }

        // イベント処理
        VirtualStick stick = VirtualStick.getInstance();

        int action = event.getAction();
        // Only ACTION_POINTER_DOWN and ACTION_POINTER_UP carry a meaningful index here; it picks
        // the pointer that changed.
        int pointerIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int actionMask = (action & MotionEvent.ACTION_MASK);

        int hitBits = 0;
        switch (actionMask) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:

                int qty = event.getPointerCount();
                // Every pointer is checked again on each event. For example, a finger on a button
                // with bits b plus the stick finger dragged straight up give b | 0x10.
                for (int i = 0; i < qty; i++) {
                    int hits = 0;
                    if (pointerId != -1) {
                        if (event.getPointerId(i) != pointerId) {
                            hits = hitTest(event.getX(i), event.getY(i));
                        } else {
                            hits = stick.onDrag(event.getX(i), event.getY(i));
                        }
                    } else {
                        hits = hitTest(event.getX(i), event.getY(i));
                        // An unowned stick goes only to a finger that misses every button and that
                        // press accepts. A rejected finger adds nothing.
                        if (hits == 0) {
                            if (stick.press(event.getX(i), event.getY(i))) {
                                pointerId = event.getPointerId(i);
                                hits = stick.onDrag(event.getX(i), event.getY(i));
                            } else {
                                continue;
                            }
                        }
                    }

                    hitBits |= hits;
                }

                // Plain assignment rather than OR, so bits held only by keys are dropped here.
                state = hitBits;

                break;

            case MotionEvent.ACTION_DOWN:

                int pointerCount = event.getPointerCount();
                for (int counter = 0; counter < pointerCount; counter++) {
                    int hits = 0;

                    if (pointerId != -1) {
                        if (event.getPointerId(counter) != pointerId) {
                            hits = hitTest(event.getX(counter), event.getY(counter));
                        } else {
                            hits = stick.onDrag(event.getX(counter), event.getY(counter));
                        }
                    } else {
                        hits = hitTest(event.getX(counter), event.getY(counter));
                        if (hits == 0) {
                            if (stick.press(event.getX(counter), event.getY(counter))) {
                                pointerId = event.getPointerId(counter);
                                hits = stick.onDrag(event.getX(counter), event.getY(counter));
                            } else {
                                continue;
                            }
                        }
                    }

                    hitBits |= hits;
                }

                state = hitBits;
                break;

            case MotionEvent.ACTION_POINTER_UP:

                // When the stick finger lifts, ownership ends and only the bits the stick reports
                // at the lift point are cleared. Other fingers' bits stay set until the next event
                // rebuilds the mask.
                if (event.getPointerId(pointerIdx) == pointerId) {
                    pointerId = -1;
                    int stateValue = stick.onDrag(event.getX(pointerIdx), event.getY(pointerIdx));
                    state &= ~stateValue;
                    stick.release();
                    return true;
                }

                // A finger that is not on the stick clears only the bits of the button under its
                // lift point.
                state &= ~hitTest(event.getX(pointerIdx), event.getY(pointerIdx));
                break;

            // Last finger up or a cancelled gesture: everything is reset, including bits from keys.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                pointerId = -1;
                stick.release();
                state = 0;
                break;
        }

        return true;
    }

}

/*
 * Binds a component to a core and PadInput, and toggles rendering.
 */
package input;

import app.emulator.EmulatorCore;

/**
 * パッド入力リスナインタフェース
 */
public interface PadListener {
    void attach(EmulatorCore core, PadInput padInput);
    void setRender(boolean render);
}

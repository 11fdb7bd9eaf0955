/*
 * Holds a rectangle given at construction, with its starting height kept again as baseHeight, and
 * an int state that callers read and replace.
 */
package input;

/**
 * ビューポートクラス
 */
public class Viewport {

    private int state;
    private boolean active;
    private int originX;
    private int originY;
    private int width;
    private int height;
    private int baseHeight;

    public Viewport(int x, int y, int w, int h) {
        state = 0;
        active = false;
        originX = x;
        originY = y;
        width = w;
        height = h;
        baseHeight = h;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

}

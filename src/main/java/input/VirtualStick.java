/*
 * Implements one shared on-screen joystick that turns finger positions into direction bits. press
 * decides whether a touch may start or use the stick, according to the mode set by configure.
 * onDrag maps the offset from the center to one or two of the bits 0x10, 0x20, 0x40 and 0x80 and
 * moves the knob, and release ends or recenters the stick.
 */
package input;

import jp.obririx.epjCastlevania1.android_game.GameActivity;

/**
 * 仮想スティック
 */
public class VirtualStick {

    private static VirtualStick instance;

    private double knobX;
    private double knobY;
    private double radius;

    private double centerX;
    private double centerY;

    private boolean active;

    /**
     * sectorA is the half-width in degrees of the up and down zones, and sectorB that of the right
     * and left zones. The angles left between these zones give diagonals.
     */
    private double sectorA;
    private double sectorB;
    private double scale;
    /**
     * In mode 0 the center stays where configure put it. Mode 1 anchors a new center at a touch in
     * the left half of GameActivity's screen width, and mode 2 at any touch. Other values accept
     * no press.
     */
    private int mode;
    private double angle;

    public VirtualStick() {
        sectorA = 22.5f;
        sectorB = 22.5f;
        scale = 1.0f;
    }

    public static VirtualStick getInstance() {
        if (instance == null) {
            instance = new VirtualStick();
        }
        return instance;
    }

    /**
     * タッチイベント
     */
    public boolean press(float x, float y) {
        switch (mode) {
            case 1:
                if (!active) {
                    if (x < (GameActivity.getScreenWidth() / 2.0F)) {
                        active = true;
                        knobX = centerX = x;
                        knobY = centerY = y;
                        return true;
                    }
                }
                break;
            case 0:
                double dx = x - centerX;
                double dy = y - centerY;
                // Mode 0 accepts only touches within 75 times scale of the center and changes no
                // state.
                if (Math.sqrt(dx * dx + dy * dy) < 75.0D * scale) return true;

                break;
            case 2:
                if (!active) {
                    active = true;
                    knobX = centerX = x;
                    knobY = centerY = y;
                    return true;
                }
                break;
        }

        return false;
    }

    public int onDrag(float x, float y) {
        double dx = x - centerX;
        double dy = y - centerY;

        // Inside the dead zone of radius times scale, no direction is reported and the knob snaps
        // back to the center.
        if (Math.sqrt(dx * dx + dy * dy) < (radius * scale)) {
            knobX = centerX;
            knobY = centerY;
            return 0;
        }

        double rad = Math.atan2(dy, dx);

        double angle = 180 * rad / Math.PI;
        if (angle < 0) {
            angle += 360;
        }

        knobX = (centerX + Math.cos(rad) * 34 * 2);
        knobY = (centerY + Math.sin(rad) * 34 * 2);

        int result;

        // Screen y grows downward, so the flip makes 90 point up. For example, a touch straight up
        // gives -90, then 270, then 90, which yields 0x10 with the default sectors.
        angle = 360.0 - angle;
        if (180.0 <= angle) {
            if (270.0 <= angle) {
                if (270.0 + sectorA > angle) {
                    result = 0x20;
                } else if (360.0 - sectorB > angle) {
                    result = 0xA0;
                } else {
                    result = 0x80;
                }
            } else {
                if (180.0 + sectorB > angle) {
                    result = 0x40;
                } else if (270.0 - sectorA > angle) {
                    result = 0x60;
                } else {
                    result = 0x20;
                }
            }
        } else if (90.0 <= angle) {
            if (90.0 + sectorA > angle) {
                result = 0x10;
            } else if (180.0 - sectorB > angle) {
                result = 0x50;
            } else {
                result = 0x40;
            }
        } else {
            // With both sectors at 22.5, for example, an angle of 45 falls between 22.5 and 67.5
            // and gives 0x90, the up and right bits together.
            if (sectorB > angle) {
                result = 0x80;
            } else if (90.0 - sectorA > angle) {
                result = 0x90;
            } else {
                result = 0x10;
            }
        }

        return result;
    }

    public double getKnobX() {
        return knobX;
    }

    public double getKnobY() {
        return knobY;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public boolean isActive() {
        return active;
    }

    public void release() {
        // Mode 0 stays active and only recenters the knob. Modes 1 and 2 become inactive, so the
        // next press can anchor a new center.
        switch (mode) {
            case 1:
                if (!active)
                    return;
                break;
            case 2:
                if (!active)
                    return;
                break;
            case 0:
                knobX = centerX;
                knobY = centerY;
                return;
            default:
                return;
        }

        active = false;
    }

    public void configure(int type, double centerX, double centerY, double radius, double angle) {

        if (this.angle < 45.0f) {
            this.angle = 45.0f;
        }

        if (this.angle > 90.0f) {
            this.angle = 90.0f;
        }

        this.angle = angle;
        this.radius = radius;
        this.mode = type;

        // Only mode 0 uses the given center. Modes 1 and 2 wait for press to set one.
        switch (type) {
            case 1:
                active = false;
                break;
            case 0:
                active = true;
                this.centerX = knobX = centerX;
                this.centerY = knobY = centerY;
                this.radius = radius;
                break;
            case 2:
                active = false;
                break;
        }
    }

    public void setSectors(double a, double b) {
        if (a < 0) a = 0;
        else if (a > 45.0f) a = 45.0f;

        if (b < 0) b = 0;
        else if (b > 45.0f) b = 45.0f;

        // For example, a = 45 and b = 45 give 180 - 45 - 90 = 45, so both sectors become 22.5, the
        // constructor defaults.
        double angle = 180.0 - a - b * 2;

        sectorA = (a / 2.0f);
        sectorB = (angle / 2.0f);
    }

    public void setScale(double scale) {
        // Scales the dead zone and the mode 0 press radius, but not the knob offset.
        this.scale = scale;
    }
}

/*
 * Keeps one shared set of control, sound and display settings in memory and copies it to and from
 * SharedPreferences. load reads each key with a default, and save writes the same five keys and
 * commits them, so the key strings in both methods must stay matched.
 */
package input;

import android.content.SharedPreferences;

/**
 * 設定クラス
 */
public class Settings {
    private int ctlType;
    private double radius;
    private double angle;
    private int soundVolume;

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static Settings instance;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public double getAngle() {
        return this.angle;
    }

    public double getRadius() {
        return this.radius;
    }

    public int getCtlType() {
        return this.ctlType;
    }

    public int getDisplayTransp() {
        return this.displayTransp;
    }

    private int displayTransp;

    public int getSoundVolume() {
        return soundVolume;
    }

    public void load(SharedPreferences prefs) {
        setCtlType(prefs.getInt("ctl_type", 0));
        // Defaults when a key is absent: type 0, radius 50, angle 45, volume 100, transparency 50.
        setRadius(prefs.getFloat("ctl_radius", 50));
        setAngle(prefs.getFloat("ctl_angle", 45));
        setSoundVolume(prefs.getInt("sound_volume", 100));
        setDisplayTransp(prefs.getInt("display_transp", 50));
    }

    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ctl_type", getCtlType());
        // Radius and angle are stored as floats, so a saved double comes back rounded to float
        // precision.
        edit.putFloat("ctl_radius", (float) getRadius());
        edit.putFloat("ctl_angle", (float) getAngle());
        edit.putInt("sound_volume", getSoundVolume());
        edit.putInt("display_transp", getDisplayTransp());
        edit.commit();
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setCtlType(int ctlType) {
        this.ctlType = ctlType;
    }

    public void setDisplayTransp(int v) {
        this.displayTransp = v;
    }

    public void setSoundVolume(int soundVolume) {
        this.soundVolume = soundVolume;
    }
}

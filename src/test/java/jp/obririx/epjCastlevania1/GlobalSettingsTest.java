/*
 * Checks that Global fits a 16:9 viewport into the screen and scales it against a 2208 by 1242
 * size. Also checks that Settings keeps its values through a save to SharedPreferences and a load
 * back.
 */
package jp.obririx.epjCastlevania1;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;

import input.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {
    private final Global global = (Global) RuntimeEnvironment.getApplication();

    @Test
    public void aTallScreenGetsBarsTopAndBottom() {
        global.setScreenSize(new Point(2048, 1536));
        global.updateViewport(false);
        global.updateScale();
        // A 2048 by 1536 screen is taller than 16:9, so the viewport keeps the full width and a
        // height of 1152, leaving 192-pixel bars. The scale, 2048/2208 ≈ 0.928, equals 1152/1242.
        assertEquals(new Rect(0, 192, 2048, 1344), global.getViewport());
        assertEquals(2048 / 2208f, global.getScale(), 1e-5);
    }

    @Test
    public void aWideScreenGetsBarsAtTheSides() {
        global.setScreenSize(new Point(2400, 1080));
        global.updateViewport(false);
        global.updateScale();
        // A 2400 by 1080 screen keeps its full height and a width of 1920, with 240-pixel bars at
        // each side, and a scale of 1080/1242 ≈ 0.870.
        assertEquals(new Rect(240, 0, 2160, 1080), global.getViewport());
        assertEquals(1080 / 1242f, global.getScale(), 1e-5);
    }

    @Test
    public void aPortraitSizeIsScaledAsLandscape() {
        // applyScreenSize treats the portrait size as 2400 by 1080 and performs both updates, so
        // the results match the wide case.
        global.applyScreenSize(new Point(1080, 2400));
        assertEquals(new Rect(240, 0, 2160, 1080), global.getViewport());
        assertEquals(1080 / 1242f, global.getScale(), 1e-5);
    }

    @Test
    public void settingsSurviveASaveAndLoad() {
        SharedPreferences prefs = global.getSharedPreferences("settings_test", Context.MODE_PRIVATE);
        Settings settings = Settings.getInstance();
        settings.load(prefs);
        // A store with nothing saved in it yields radius 50 and transparency 50.
        assertEquals(50.0, settings.getRadius(), 0);
        assertEquals(50, settings.getDisplayTransp());
        settings.setCtlType(2);
        settings.setRadius(12.5);
        settings.setAngle(60);
        settings.setSoundVolume(30);
        settings.setDisplayTransp(75);
        settings.save(prefs);
        // Settings is a singleton. A load from a different, empty store comes between the save and
        // the final load, so the checks read back what the save wrote.
        settings.load(global.getSharedPreferences("other", Context.MODE_PRIVATE));
        settings.load(prefs);
        assertEquals(2, settings.getCtlType());
        assertEquals(12.5, settings.getRadius(), 0);
        assertEquals(60.0, settings.getAngle(), 0);
        assertEquals(30, settings.getSoundVolume());
        assertEquals(75, settings.getDisplayTransp());
    }
}

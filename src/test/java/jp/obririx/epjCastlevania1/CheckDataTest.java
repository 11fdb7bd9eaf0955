/*
 * Checks the continue screen. It starts the game at once when no slot 1 save file exists for the
 * ROM, and it picks the ROM by the stored language. Otherwise it shows the file's date and a
 * Yes/No choice whose intent extras tell the game whether to load.
 */
package jp.obririx.epjCastlevania1;

import static jp.obririx.epjCastlevania1.Screens.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import app.emulator.NativeEmulator;
import app.emulator.RomData;
import java.io.FileOutputStream;

import jp.obririx.epjCastlevania1.android_game.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckDataTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes a three-byte slot 1 save file for the ROM in app storage; only the file's existence
     * matters to the screen.
     */
    private void suspendFile(String rom) throws Exception {
        try (FileOutputStream out = app.openFileOutput(new RomData(rom, 0).getSaveFileName(1), 0)) {
            out.write(new byte[] {1, 2, 3});
        }
    }

    @Test
    public void withoutASuspendFileTheGameStartsAtOnce() {
        CheckDataActivity check = open(CheckDataActivity.class);
        // With no file, the screen forwards at once and finishes. performChuudan is read with a
        // default of true, so the false seen here was set explicitly.
        Intent intent = started(check);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("castlevania.nes", intent.getStringExtra("game_rom"));
        assertFalse(intent.getBooleanExtra("performChuudan", true));
        assertTrue(check.isFinishing());
    }

    @Test
    public void theRomFollowsTheLanguage() {
        // With the stored language ja, the other ROM name is chosen; with no stored language, the
        // first one is.
        app.getSharedPreferences("check_lang", Context.MODE_PRIVATE).edit().putString("check_lang", "ja").commit();
        assertEquals("dracula.nes", started(open(CheckDataActivity.class)).getStringExtra("game_rom"));
    }

    @Test
    public void withASuspendFileItShowsItsDateAndNoStartsAfresh() throws Exception {
        suspendFile("castlevania.nes");
        CheckDataActivity check = open(CheckDataActivity.class);
        // Null means the screen waits for an answer. The date it shows is the one that
        // getSaveFileDate derives for slot 1.
        assertNull(started(check));
        String date = GameActivity.getSaveFileDate(check, new NativeEmulator(new RomData("castlevania.nes", 0)), 1);
        assertNotNull(text(check.rootLayout, date));
        button(check, 1).performClick();
        Intent intent = started(check);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // No, which is button 1, starts the game with count and performChuudan both set to false
        // rather than left absent.
        assertFalse(intent.getBooleanExtra("count", true));
        assertFalse(intent.getBooleanExtra("performChuudan", true));
    }

    @Test
    public void yesContinuesFromTheSuspendFile() throws Exception {
        suspendFile("castlevania.nes");
        CheckDataActivity check = open(CheckDataActivity.class);
        button(check, 0).performClick();
        Intent intent = started(check);
        // Yes, which is button 0, sets both performChuudan and load.
        assertTrue(intent.getBooleanExtra("performChuudan", false));
        assertTrue(intent.getBooleanExtra("load", false));
        assertEquals("castlevania.nes", intent.getStringExtra("game_rom"));
    }
}

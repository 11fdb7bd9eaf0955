/*
 * Plays the game screen end to end without a GL thread. play() reaches GameActivity through the
 * continue check and then calls the view's renderer by hand, so every frame is an explicit
 * onDrawFrame call. After drawing, the tests read the first two big-endian ints of the slot 1 save
 * data: a frame count and the pad bits. The four overlay image views are help, title, quick save
 * and quick load, and each opens a question or countdown screen that the tests follow.
 * controller.pause().resume() stands for the game being covered by such a screen and coming back.
 */
package jp.obririx.epjCastlevania1.android_game;

import static jp.obririx.epjCastlevania1.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.util.List;

import app.emulator.RomData;
import jp.co.d4e.virtual.NativeNES;
import jp.obririx.epjCastlevania1.BaseActivity;
import jp.obririx.epjCastlevania1.CheckDataActivity;
import jp.obririx.epjCastlevania1.CountdownActivity;
import jp.obririx.epjCastlevania1.MoveFromGameActivity;
import jp.obririx.epjCastlevania1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    /** Follows the continue check into the game, with its Yes (0) or No (1) when it asks. */
    private void play(int answer) {
        CheckDataActivity check = open(CheckDataActivity.class);
        Intent intent = started(check);
        // With no suspend file, the check starts the game itself; otherwise it waits, and the
        // answer button starts the game.
        if (intent == null) {
            button(check, answer).performClick();
            intent = started(check);
        }
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        // The GL thread never runs here, so the surface callbacks are made directly, at the 2400
        // by 1080 size that the touch positions assume.
        renderer().onSurfaceCreated(null, null);
        renderer().onSurfaceChanged(null, 2400, 1080);
    }

    /** The renderer that the game view hands to its GL thread; the tests play that thread. */
    private GLSurfaceView.Renderer renderer() {
        return ReflectionHelpers.getField(game.findViewById(R.id.emuView), "mRenderer");
    }

    private int[] drawAndRead(int frames) {
        for (int i = 0; i < frames; i++) {
            renderer().onDrawFrame(null);
        }
        // ByteBuffer reads big-endian. With zero frames, this reads the current state without
        // advancing it, as the tests do right after a load.
        ByteBuffer state = ByteBuffer.wrap(NativeNES.getSaveData(1));
        return new int[] {state.getInt(), state.getInt()};
    }

    private List<View> overlay() {
        // The search starts at the window's decor view, and the list order gives the button
        // indices used below.
        return views(game.getWindow().getDecorView(), ImageView.class);
    }

    private BaseActivity menu(int button, String request) throws Exception {
        overlay().get(button).performClick();
        Intent intent = started(game);
        // The started intent must carry the named extra, such as save or load, set to true.
        assertTrue(intent.getBooleanExtra(request, false));
        return (BaseActivity) follow(intent);
    }

    /** Runs a countdown that the activity started to its end; true when it closed with RESULT_OK. */
    private boolean countdown(Activity from) throws Exception {
        Intent intent = started(from);
        assertEquals(CountdownActivity.class.getName(), intent.getComponent().getClassName());
        CountdownActivity countdown = (CountdownActivity) follow(intent);
        // 3.5 s is past the end of the countdown, which the help test shows is over by 3.1 s after
        // it begins.
        idle(3500);
        assertTrue(countdown.isFinishing());
        // The countdown's code is handed back only when the starting activity also recorded a
        // start for result; the return value reads the countdown's own code either way.
        if (shadowOf(from).peekNextStartedActivityForResult() != null) {
            shadowOf(from).receiveResult(intent, shadowOf(countdown).getResultCode(), null);
        }
        return shadowOf(countdown).getResultCode() == Activity.RESULT_OK;
    }

    private void touch(int action, float x, float y) {
        // Sends a single-pointer event through the activity, as a real touch would arrive.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theGameStartsWithItsSettingsAndButtons() {
        play(1);
        // Three draws on a fresh game give a frame count of 3.
        assertEquals(3, drawAndRead(3)[0]);
        SharedPreferences prefs = game.getSharedPreferences(game.getString(R.string.pref_key), Context.MODE_PRIVATE);
        // After start, the preferences hold a radius of 10 and a transparency of 100.
        assertEquals(10f, prefs.getFloat("ctl_radius", 0), 0);
        assertEquals(100, prefs.getInt("display_transp", 0));
        List<View> buttons = overlay();
        assertEquals(4, buttons.size());
        // Positions are scaled by 1080/1242 and shifted by the 240-pixel left bar. Button 0 lands
        // near x = 1900 × 0.870 + 240 ≈ 1892, y ≈ 26.
        float scale = 1080 / 1242f;
        int[][] at = {{1900, 30}, {1900, 180}, {120, 30}, {120, 180}};
        for (int i = 0; i < 4; i++) {
            assertEquals(at[i][0] * scale + 240, buttons.get(i).getTranslationX(), 1);
            assertEquals(at[i][1] * scale, buttons.get(i).getTranslationY(), 1);
        }
        // The quick load button is hidden at start; a quick save makes it visible.
        assertEquals(View.INVISIBLE, buttons.get(3).getVisibility());
    }

    @Test
    public void keysSetAndClearTheirPadBits() {
        play(1);
        int[][] keys = {{KeyEvent.KEYCODE_DPAD_UP, 0x10}, {KeyEvent.KEYCODE_DPAD_RIGHT, 0x80},
                {KeyEvent.KEYCODE_DPAD_DOWN, 0x20}, {KeyEvent.KEYCODE_DPAD_LEFT, 0x40},
                {KeyEvent.KEYCODE_SPACE, 0x01}, {KeyEvent.KEYCODE_DPAD_CENTER, 0x01},
                {KeyEvent.KEYCODE_B, 0x02}, {KeyEvent.KEYCODE_BUTTON_X, 0x02},
                {KeyEvent.KEYCODE_DEL, 0x04}, {KeyEvent.KEYCODE_BUTTON_SELECT, 0x04},
                {KeyEvent.KEYCODE_ENTER, 0x08}, {KeyEvent.KEYCODE_BUTTON_START, 0x08}};
        // Each key sets one bit on key-down and clears it on key-up; keyboard keys and gamepad
        // buttons share the same bits.
        for (int[] key : keys) {
            game.onKeyDown(key[0], new KeyEvent(KeyEvent.ACTION_DOWN, key[0]));
            assertEquals(key[1], drawAndRead(1)[1]);
            game.onKeyUp(key[0], new KeyEvent(KeyEvent.ACTION_UP, key[0]));
            assertEquals(0, drawAndRead(1)[1]);
        }
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        game.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Held keys combine: up's 0x10 plus Start's 0x08 gives 0x18.
        assertEquals(0x18, drawAndRead(1)[1]);
    }

    @Test
    public void touchesPressButtonsAndDragTheStick() {
        play(1);
        touch(MotionEvent.ACTION_DOWN, 2265, 810);
        assertEquals("A", 0x01, drawAndRead(1)[1]);
        touch(MotionEvent.ACTION_UP, 2265, 810);
        touch(MotionEvent.ACTION_DOWN, 1065, 990);
        assertEquals("Select", 0x04, drawAndRead(1)[1]);
        touch(MotionEvent.ACTION_UP, 1065, 990);
        assertEquals(0, drawAndRead(1)[1]);
        // Touching the stick's centre at (270, 810) gives no direction until the finger moves.
        touch(MotionEvent.ACTION_DOWN, 270, 810);
        assertEquals(0, drawAndRead(1)[1]);
        // Each drag is read from that centre. (400, 680) is 130 right and 130 up, which is 45°, so
        // it reads right and up together, 0x90.
        float[][] drags = {{270, 650, 0x10}, {450, 810, 0x80}, {400, 680, 0x90}, {100, 810, 0x40}, {270, 1000, 0x20}};
        for (float[] drag : drags) {
            touch(MotionEvent.ACTION_MOVE, drag[0], drag[1]);
            assertEquals((int) drag[2], drawAndRead(1)[1]);
        }
        touch(MotionEvent.ACTION_UP, 270, 1000);
        assertEquals(0, drawAndRead(1)[1]);
    }

    @Test
    public void quickSaveWritesSlotZeroAndShowsTheLoadButton() throws Exception {
        play(1);
        BaseActivity save = menu(2, "save");
        button(save, 0).performClick();
        // Yes writes the slot 0 file at once and shows the load button before the countdown runs.
        assertTrue(game.getFileStreamPath(new RomData("castlevania.nes", 0).getSaveFileName(0)).exists());
        assertEquals(View.VISIBLE, overlay().get(3).getVisibility());
        assertTrue(countdown(save));
        assertTrue(save.isFinishing());
    }

    @Test
    public void noOnTheSaveQuestionOnlyCountsDown() throws Exception {
        play(1);
        BaseActivity save = menu(2, "save");
        button(save, 1).performClick();
        assertFalse(game.getFileStreamPath(new RomData("castlevania.nes", 0).getSaveFileName(0)).exists());
        // No writes nothing, but the screen still returns through the same countdown with
        // RESULT_OK.
        assertTrue(countdown(save));
        assertTrue(save.isFinishing());
    }

    @Test
    public void quickLoadReturnsToTheSavedFrame() throws Exception {
        play(1);
        drawAndRead(5);
        button(menu(2, "save"), 0).performClick();
        controller.pause().resume();
        // Four more draws after the save give 9, so saving and the pause leave the count running.
        assertEquals(9, drawAndRead(4)[0]);
        BaseActivity load = menu(3, "load");
        button(load, 0).performClick();
        // Loading restores frame 5 before any further draw, as the zero-frame read shows.
        assertEquals(5, drawAndRead(0)[0]);
    }

    @Test
    public void helpShowsTheImageUntilClosedThenCountsDownBackToTheGame() throws Exception {
        play(1);
        overlay().get(0).performClick();
        Intent intent = started(game);
        assertTrue(intent.getBooleanExtra("control", false));
        CountdownActivity help = (CountdownActivity) follow(intent);
        View image = views(help.rootLayout, ImageView.class).get(0);
        assertEquals(View.VISIBLE, image.getVisibility());
        idle(3000);
        // The help screen has no time limit; it waits for its close button.
        assertFalse("the help waits for its close button", help.isFinishing());
        button(help, 0).performClick();
        assertEquals(View.INVISIBLE, image.getVisibility());
        // After the close, the count shows 3 by 0.1 s and 2 by 1.1 s, and the screen finishes by
        // 3.1 s.
        idle(100);
        assertNotNull(text(help.rootLayout, "3"));
        idle(1000);
        assertNotNull(text(help.rootLayout, "2"));
        assertFalse(help.isFinishing());
        idle(2000);
        assertTrue(help.isFinishing());
        int frames = drawAndRead(1)[0];
        controller.pause().resume();
        // After pause and resume, one draw adds exactly one frame, so the game runs again after
        // the help.
        assertEquals(frames + 1, drawAndRead(1)[0]);
    }

    @Test
    public void backAndTheTitleButtonAskAndYesEndsTheGame() throws Exception {
        play(1);
        overlay().get(1).performClick();
        // The title button's intent carries title_back. started consumes that intent, and the back
        // key below starts the question anew.
        assertTrue(started(game).getBooleanExtra("title_back", false));
        controller.pause().resume();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent intent = started(game);
        BaseActivity back = (BaseActivity) follow(intent);
        assertNotNull(text(back.rootLayout, "Return to the title?"));
        button(back, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // Handing the question's RESULT_OK back to the game makes the game finish.
        shadowOf(game).receiveResult(intent, Activity.RESULT_OK, shadowOf(back).getResultIntent());
        assertTrue(game.isFinishing());
    }

    @Test
    public void noOnTheTitleQuestionResumesThroughTheCountdown() throws Exception {
        play(1);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BaseActivity back = (BaseActivity) follow(started(game));
        button(back, 1).performClick();
        // No closes the question only after a countdown that ends with RESULT_OK, and the game
        // keeps running.
        assertTrue(countdown(back));
        assertTrue(back.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aSuspendedGameGoesOnFromItsFrameWithYes() throws Exception {
        play(1);
        drawAndRead(7);
        // Pausing and stopping leave a slot 1 suspend file, whose date the check screen then
        // shows.
        controller.pause().stop();
        CheckDataActivity check = open(CheckDataActivity.class);
        assertNotNull(text(check.rootLayout, GameActivity.getSaveFileDate(check, new app.emulator.NativeEmulator(new RomData("castlevania.nes", 0)), 1)));
        // Yes loads the suspend file, so the frame count is back at 7 without any draw.
        play(0);
        assertEquals(7, drawAndRead(0)[0]);
    }

    @Test
    public void aLockedOrientationClosesTheGameWhenItResumes() {
        play(1);
        // The game keeps Global in a static field, which may still hold an earlier test's one.
        ((jp.obririx.epjCastlevania1.Global) ReflectionHelpers.getStaticField(GameActivity.class, "global")).setOrientationLocked(true);
        // With the orientation lock set, a pause and resume is enough to make the game finish.
        controller.pause().resume();
        assertTrue(game.isFinishing());
    }

    @Test
    public void noStartsTheSuspendedGameAfresh() {
        play(1);
        drawAndRead(7);
        controller.pause().stop();
        // No on the check starts the game afresh at frame 0, although frame 7 was suspended.
        play(1);
        assertEquals(0, drawAndRead(0)[0]);
    }
}

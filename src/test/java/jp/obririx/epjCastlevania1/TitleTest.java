/*
 * Checks the title screen's buttons. Start opens the continue check, while Info and the
 * recommendation button open the transparent terms screen in two modes, and the link appears only
 * in Japanese. Back on the title opens an app-end popup with the title paused beneath it and
 * resumed afterwards. Yes ends both the title and the process, while No leaves both. On the title,
 * button 0 is the recommendation button, 1 is Info and 2 is Start.
 */
package jp.obririx.epjCastlevania1;

import static jp.obririx.epjCastlevania1.Screens.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
    @Test
    public void startOpensTheContinueCheck() {
        TitleActivity title = open(TitleActivity.class);
        button(title, 2).performClick();
        assertEquals(CheckDataActivity.class.getName(), started(title).getComponent().getClassName());
    }

    @Test
    public void infoOpensTheTermsWithoutTheCheckBox() throws Exception {
        TitleActivity title = open(TitleActivity.class);
        button(title, 1).performClick();
        Intent intent = started(title);
        assertEquals(KiyakuActivity_Transparent.class.getName(), intent.getComponent().getClassName());
        // Opened this way, the screen has no tick box, so only two image buttons remain and the
        // agreement text is absent.
        KiyakuActivity_Transparent info = (KiyakuActivity_Transparent) follow(intent);
        assertEquals("the terms button and OK only", 2, views(info.rootLayout, android.widget.ImageButton.class).size());
        assertNull(text(info.rootLayout, "I agree to the terms of use"));
    }

    @Test
    public void theRecommendationButtonOpensTheLicencesAndOkClosesThem() throws Exception {
        TitleActivity title = open(TitleActivity.class);
        button(title, 0).performClick();
        Intent intent = started(title);
        // license_mode makes the same screen open with its text already visible and titled
        // Licenses.
        assertTrue(intent.getBooleanExtra("license_mode", false));
        KiyakuActivity_Transparent licences = (KiyakuActivity_Transparent) follow(intent);
        assertEquals(View.VISIBLE, views(licences.rootLayout, ScrollView.class).get(0).getVisibility());
        assertNotNull(text(licences.rootLayout, "Licenses"));
        // With two buttons, OK is index 1; it closes the screen instead of starting the title.
        button(licences, 1).performClick();
        assertTrue(licences.isFinishing());
        assertNull(started(licences));
    }

    @Test
    @Config(qualifiers = "ja")
    public void inJapaneseTheLinkShowsAndOpensTheUrl() {
        // Both the ja resource qualifier and the stored language are set. The link is found by the
        // text Official site, and a click starts an ACTION_VIEW for its address.
        RuntimeEnvironment.getApplication().getSharedPreferences("check_lang", Context.MODE_PRIVATE)
                .edit().putString("check_lang", "ja").commit();
        TitleActivity title = open(TitleActivity.class);
        text(title.rootLayout, "Official site").performClick();
        Intent intent = started(title);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
    }

    @Test
    public void inEnglishTheLinkIsAbsent() {
        // With the default English language, no link text is found, while Info is.
        TitleActivity title = open(TitleActivity.class);
        assertNull(text(title.rootLayout, "Official site"));
        assertNotNull(text(title.rootLayout, "Info"));
    }

    /** Back on the title, then the answer on the app-end popup; the title is paused under it. */
    private ActivityController<TitleActivity> answerAppEnd(int answer) throws Exception {
        // The title is built through its controller so that it can be paused and resumed around
        // the popup.
        ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class).setup();
        title.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent intent = started(title.get());
        // A single back key-down on the title starts the popup, with app_end set in its intent.
        assertTrue(intent.getBooleanExtra("app_end", false));
        MoveFromGameActivity popup = (MoveFromGameActivity) follow(intent);
        // Pausing the title stands for it being covered by the popup before the answer is given.
        title.pause();
        button(popup, answer).performClick();
        assertTrue(popup.isFinishing());
        // Resuming returns the controller, so callers can take the title on through the rest of
        // its lifecycle.
        return title.resume();
    }

    @Test
    public void yesOnExitClosesTheTitleAndEndsTheProcess() throws Exception {
        ActivityController<TitleActivity> title = answerAppEnd(0);
        assertTrue(title.get().isFinishing());
        // The process kill is checked only after the title has gone through pause, stop and
        // destroy.
        title.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noOnExitKeepsTheTitle() throws Exception {
        ActivityController<TitleActivity> title = answerAppEnd(1);
        assertFalse(title.get().isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

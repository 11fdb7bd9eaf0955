/*
 * Walks the splash screen and the terms screen. The splash records the language and moves on after
 * a delay or a tap. The terms screen moves to the title only once the tick box and OK have both
 * been pressed, or when an earlier agreement is stored. On the terms screen, button 0 shows the
 * text, 1 is the tick box and 2 is OK.
 */
package jp.obririx.epjCastlevania1;

import static jp.obririx.epjCastlevania1.Screens.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTermsTest {
    @Test
    public void splashStoresTheLanguageAndOpensTheTermsAfterItsTime() {
        LogoActivity logo = open(LogoActivity.class);
        assertEquals("en", logo.getSharedPreferences("check_lang", Context.MODE_PRIVATE).getString("check_lang", null));
        // Nothing has started by 1.5 s and the terms screen has started by 2.7 s, so the splash
        // delay lies between the two.
        idle(1500);
        assertNull(started(logo));
        idle(1200);
        assertEquals(KiyakuActivity.class.getName(), started(logo).getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void aTapOnTheSplashOpensTheTermsAtOnce() {
        LogoActivity logo = open(LogoActivity.class);
        logo.rootLayout.performClick();
        idle(400);
        assertEquals(KiyakuActivity.class.getName(), started(logo).getComponent().getClassName());
        // started consumed the tap's intent, so null after another 3 s shows that the timer starts
        // nothing more.
        idle(3000);
        assertNull("the timed transition is skipped", started(logo));
    }

    @Test
    public void okWithoutTheTickStaysPut() {
        KiyakuActivity terms = open(KiyakuActivity.class);
        // OK without the tick starts nothing, even after 500 ms.
        button(terms, 2).performClick();
        idle(500);
        assertNull(started(terms));
        assertFalse(terms.isFinishing());
    }

    @Test
    public void theTermsButtonOpensTheTextAndOkClosesIt() {
        KiyakuActivity terms = open(KiyakuActivity.class);
        View text = views(terms.rootLayout, ScrollView.class).get(0);
        assertEquals(View.INVISIBLE, text.getVisibility());
        button(terms, 0).performClick();
        // While the text shows, the tick box is hidden. OK then closes the text instead of moving
        // on, and brings the tick box back.
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.INVISIBLE, button(terms, 1).getVisibility());
        button(terms, 2).performClick();
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, button(terms, 1).getVisibility());
        idle(500);
        assertNull(started(terms));
    }

    @Test
    public void tickAndOkStoreTheAgreementAndOpenTheTitle() {
        KiyakuActivity terms = open(KiyakuActivity.class);
        button(terms, 1).performClick();
        button(terms, 2).performClick();
        // The agreement is stored at once; the title starts after the 100 ms wait.
        assertTrue(terms.getSharedPreferences("kiyaku_doui", Context.MODE_PRIVATE).getBoolean("kiyaku_doui", false));
        idle(100);
        assertEquals(TitleActivity.class.getName(), started(terms).getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void anEarlierAgreementPassesStraightToTheTitle() {
        RuntimeEnvironment.getApplication().getSharedPreferences("kiyaku_doui", Context.MODE_PRIVATE)
                .edit().putBoolean("kiyaku_doui", true).commit();
        // With a stored agreement, opening the screen starts the title during setup, with no
        // clicks.
        KiyakuActivity terms = open(KiyakuActivity.class);
        assertEquals(TitleActivity.class.getName(), started(terms).getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }
}

/*
 * Robolectric tests that start the Solitaire and NewOptions activities and check their effects:
 * counters and flags in the SolitairePreferences file, which dialog is showing, which activity is
 * started next and when, and the analytics screen name. Main-looper time is moved on by hand with
 * idle, so the delayed menu and options transitions can be checked to the millisecond. The
 * asserted counts assume the preferences begin each test empty, apart from what a test seeds with
 * commit.
 */
package com.quatato.kav.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, its menu and dialogs, and the options screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SolitaireTest {

    /** Analytics runs dry, so that no test sends hits off this machine. */
    @Before
    public void keepHitsHere() {
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    static SharedPreferences prefs() {
        // The preferences file that the tests seed and inspect, opened through the test
        // application.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SolitairePreferences", Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        // Moves the main looper's clock on by millis and runs every task posted to come due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the newest dialog shown so far, which is the clicked one's dialog only if the
        // click opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static String marketLink(Activity activity) {
        // getNextStartedActivity takes the intent off the started queue, so each call sees the
        // next launch.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void startTracksTheScreenAndCountsTheOpen() {
        Robolectric.buildActivity(Solitaire.class).setup();
        // &cd is the Google Analytics screen-name field.
        assertEquals("FreeCell", MyApplication.getInstance().getTracker().get("&cd"));
        assertEquals(1, prefs().getInt("Opened", 0));
        // A first open shows no rate dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogOnTheTwentyFirstOpenStoresRated() {
        // With 20 opens stored, this start makes the twenty-first and brings up the rate dialog.
        prefs().edit().putInt("Opened", 20).commit();
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.YesButton).performClick();
        assertTrue(prefs().getBoolean("rated", false));
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=com.quatato.kav.freecell", marketLink(solitaire));
    }

    @Test
    public void backOffersTheRateDialogUntilRated() {
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class).setup().get();
        // Before the game is rated, back shows the rate dialog instead of finishing.
        solitaire.onBackPressed();
        assertFalse(solitaire.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        solitaire.onBackPressed();
        assertTrue(solitaire.isFinishing());
    }

    @Test
    public void exitFinishesWithoutSaving() {
        ActivityController<Solitaire> controller = Robolectric.buildActivity(Solitaire.class).setup();
        click(controller.get(), R.id.Exit);
        assertTrue(controller.get().isFinishing());
        // Pausing and stopping run the lifecycle steps where a save would be written, so the
        // absent flag shows that none was.
        controller.pause().stop();
        assertFalse(prefs().getBoolean("SolitaireSaveValid", false));
    }

    @Test
    public void helpOpensAndItsButtonClosesIt() {
        Dialog help = click(Robolectric.buildActivity(Solitaire.class).setup().get(), R.id.Help);
        assertTrue(help.isShowing());
        help.findViewById(R.id.Help_ExitButton).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void statsShowFreecellResultsAndInviteShares() {
        prefs().edit().putInt("FreecellWins", 3).putInt("FreecellAttempts", 7).commit();
        // The deal at start counts an eighth attempt.
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class).setup().get();
        Dialog stats = click(solitaire, R.id.Stats);
        assertEquals("3", ((TextView) stats.findViewById(R.id.WinText03)).getText().toString());
        // Losses are attempts less wins, 8 - 3 = 5, and the win rate is 3 / 8 = 37.50 percent.
        assertEquals("5", ((TextView) stats.findViewById(R.id.LossText03)).getText().toString());
        assertEquals("37.50", ((TextView) stats.findViewById(R.id.WinPCTText03)).getText().toString());
        // The stats dialog's invite button closes it and opens the invite dialog, whose Yes
        // launches a chooser intent.
        stats.findViewById(R.id.Invite_ExitButton).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertFalse(stats.isShowing());
        invite.findViewById(R.id.YesButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(solitaire).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOpensTheBuyDialogWhichOpensTheMarket() {
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class).setup().get();
        Dialog buy = click(solitaire, R.id.Share);
        buy.findViewById(R.id.YesBuyButton).performClick();
        assertFalse(buy.isShowing());
        assertEquals("market://details?id=com.quatato.kav.freecell", marketLink(solitaire));
    }

    @Test
    public void optionsSlidesTheMenuOutAndOpensNewOptionsAfter600Ms() {
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class).setup().get();
        click(solitaire, R.id.Options);
        // At 599 ms the menu has already slid left, but NewOptions is not started yet; the last
        // millisecond starts it.
        idle(599);
        assertNull(shadowOf(solitaire).getNextStartedActivity());
        assertTrue(((TanLin) solitaire.findViewById(R.id.TKM_LinearLayout)).getChildAt(0).getTranslationX() < 0);
        idle(1);
        assertEquals(NewOptions.class.getName(),
                shadowOf(solitaire).getNextStartedActivity().getComponent().getClassName());
        assertTrue(solitaire.isFinishing());
    }

    private static void assertBackToSolitaireAfter400Ms(NewOptions options) {
        // One millisecond short of 400 nothing has started, which pins the delay to exactly 400
        // ms.
        idle(399);
        assertNull(shadowOf(options).getNextStartedActivity());
        idle(1);
        assertEquals(Solitaire.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.isFinishing());
    }

    @Test
    public void acceptWritesOnlyTheChangedValues() {
        NewOptions options = Robolectric.buildActivity(NewOptions.class).setup().get();
        // Fling only, then Always again: back to the stored default.
        for (int id : new int[] {R.id.Fling_only, R.id.Always, R.id.Bg3, R.id.Normal_cards, R.id.Accept}) {
            click(options, id);
        }
        assertFalse(prefs().contains("AutoMoveLevel"));
        // Bg3 stores background 2 and Normal_cards stores false for big cards. DisplayTime and
        // cardBack were never touched, so they are not written.
        assertEquals(2, prefs().getInt("backGround", 0));
        assertFalse(prefs().getBoolean("DisplayBigCards", true));
        assertFalse(prefs().contains("DisplayTime"));
        assertFalse(prefs().contains("cardBack"));
        assertBackToSolitaireAfter400Ms(options);
    }

    @Test
    public void cancelWritesNothing() {
        NewOptions options = Robolectric.buildActivity(NewOptions.class).setup().get();
        // Never is chosen, then discarded by Cancel.
        click(options, R.id.Never);
        click(options, R.id.Cancel);
        assertFalse(prefs().contains("AutoMoveLevel"));
        assertBackToSolitaireAfter400Ms(options);
    }
}

/*
 * Robolectric tests that play FreeCell on Solitaire's view by sending it synthetic touch events,
 * then inspect its piles, the preferences and the text view. Positions are set up by writing a
 * save into the preferences before the activity starts, so the view loads it instead of dealing.
 * AutoMoveLevel is seeded the same way, so auto-moves happen only where a test wants them. drag
 * makes a slow press, move and release that reaches tryMove on release. fling makes a fast one
 * that the gesture detector reports as a fling.
 */
package com.quatato.kav.freecell;

import static com.quatato.kav.freecell.SolitaireTest.idle;
import static com.quatato.kav.freecell.SolitaireTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game, played on Solitaire's screen. A card is suit * 13 + rank (Ace 0); suits 1 and 2 are
 * red. Piles 0..7 are the cascades, 8..11 the free cells, 12..15 the foundations.
 */
@RunWith(RobolectricTestRunner.class)
public class SolitaireViewTest {

    /** Analytics runs dry, so that no test sends hits off this machine. */
    @Before
    public void keepHitsHere() {
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    private static SolitaireView view(Solitaire solitaire) {
        return solitaire.findViewById(R.id.mainView);
    }

    private static Solitaire start() {
        return Robolectric.buildActivity(Solitaire.class).setup().get();
    }

    /** Starts Solitaire on a saved position: the 16 piles, separated by ";". */
    private static Solitaire startWith(int autoMoveLevel, String piles) {
        // commit writes at once, so the activity started next reads the seeded save and level.
        prefs().edit().putInt("AutoMoveLevel", autoMoveLevel).putString("SavePiles", piles)
                .putBoolean("SolitaireSaveValid", true).commit();
        return start();
    }

    private static void touch(SolitaireView view, int action, long time, float x, float y) {
        // downTime 0 with growing event times lets the gesture detector judge speed from time and
        // distance.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** Drags the card at index of pile from, slowly, onto pile to. */
    private static void drag(Solitaire solitaire, int from, int index, int to) {
        SolitaireView view = view(solitaire);
        // Aiming 5 px inside the target's first card position lands in the top row for piles 8..15
        // and just below the cascade top for piles 0..7, as pileAt resolves them.
        float x = view.pileX(to) + 5;
        float y = view.cardY(to, 0) + 5;
        touch(view, MotionEvent.ACTION_DOWN, 0, view.pileX(from) + 5, view.cardY(from, index) + 5);
        touch(view, MotionEvent.ACTION_MOVE, 500, x, y);
        // The release comes at the spot of the last move, half a second later, so the detector
        // sees no fling velocity.
        touch(view, MotionEvent.ACTION_UP, 1000, x, y);
    }

    private static void fling(Solitaire solitaire, int pile, int index) {
        SolitaireView view = view(solitaire);
        float x = view.pileX(pile) + 5;
        float y = view.cardY(pile, index) + 5;
        touch(view, MotionEvent.ACTION_DOWN, 0, x, y);
        // 100 px down in 20 ms is fast enough for the detector to report a fling, whose handler
        // takes over the pick.
        touch(view, MotionEvent.ACTION_MOVE, 10, x, y + 50);
        touch(view, MotionEvent.ACTION_UP, 20, x, y + 100);
    }

    private static List<Integer> pile(Solitaire solitaire, int pile) {
        return view(solitaire).piles.get(pile);
    }

    /**
     * Deep copy: the view changes its pile lists in place, so snapshots must not share them.
     */
    private static List<List<Integer>> copy(Solitaire solitaire) {
        List<List<Integer>> piles = new ArrayList<>();
        for (List<Integer> pile : view(solitaire).piles) {
            piles.add(new ArrayList<>(pile));
        }
        return piles;
    }

    private static String cards(int from, int to) {
        // E.g. cards(0, 3) gives "0,1,2".
        return IntStream.range(from, to).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }

    @Test
    public void dragMovesACardAndUndoTakesItBack() {
        prefs().edit().putInt("AutoMoveLevel", 0).commit();
        Solitaire solitaire = start();
        List<List<Integer>> dealt = copy(solitaire);
        // A deal gives cascade 0 seven cards, so index 6 is its top card. Level 0 keeps any card
        // from moving on to a foundation by itself.
        drag(solitaire, 0, 6, 8);
        assertEquals(dealt.get(0).subList(6, 7), pile(solitaire, 8));
        assertEquals(6, pile(solitaire, 0).size());
        solitaire.findViewById(R.id.Undo).performClick();
        assertEquals(dealt, copy(solitaire));
    }

    @Test
    public void newGameDealsAnotherShuffleAndRestartTheSame() {
        Solitaire solitaire = start();
        List<List<Integer>> dealt = copy(solitaire);
        // Restart reuses the seed and so the deal. Start, Restart and NewGame each count an
        // attempt, giving 3.
        solitaire.findViewById(R.id.Restart).performClick();
        assertEquals(dealt, copy(solitaire));
        solitaire.findViewById(R.id.NewGame).performClick();
        assertNotEquals(dealt, copy(solitaire));
        assertEquals(3, prefs().getInt("FreecellAttempts", 0));
    }

    @Test
    public void aGameSavedOnStopComesBackInANewSolitaire() {
        prefs().edit().putInt("AutoMoveLevel", 0).commit();
        ActivityController<Solitaire> controller = Robolectric.buildActivity(Solitaire.class).setup();
        drag(controller.get(), 0, 6, 8);
        List<List<Integer>> played = copy(controller.get());
        // Stopping the activity saves the game and the next start loads it; the first start showed
        // the help, which sets PlayedBefore.
        controller.pause().stop();
        Solitaire again = start();
        assertEquals(played, copy(again));
        assertTrue(prefs().getBoolean("PlayedBefore", false));
    }

    @Test
    public void autoMoveLevelDecidesWhatGoesToTheFoundations() {
        for (int level = 0; level <= 2; level++) {
            // Cascade 0 holds the Ace of spades under the five of hearts.
            Solitaire solitaire = startWith(level, "0,17;;;;;;;;;;;;;;;");
            // Moving the five to a free cell uncovers the Ace, and only level 2 sends it up by
            // itself. The fling then sends it up at level 1. At level 2 cascade 0 is already
            // empty, so the fling holds nothing.
            drag(solitaire, 0, 1, 8);
            assertEquals(level == 2, pile(solitaire, 12).size() == 1);
            fling(solitaire, 0, 0);
            assertEquals(level > 0, pile(solitaire, 12).size() == 1);
        }
    }

    @Test
    public void theClockShowsAndStopsOnPauseOrNotAtAll() {
        ActivityController<Solitaire> controller = Robolectric.buildActivity(Solitaire.class).setup();
        TextView text = controller.get().findViewById(R.id.mainTextView);
        // Two one-second ticks show 0:02, and while paused no tick runs.
        idle(2000);
        assertTrue(text.getText().toString().startsWith("0:02"));
        controller.pause();
        idle(2000);
        assertTrue(text.getText().toString().startsWith("0:02"));
        prefs().edit().putBoolean("DisplayTime", false).commit();
        text = start().findViewById(R.id.mainTextView);
        assertFalse(text.getText().toString().contains(":"));
    }

    @Test
    public void cascadesTakeTheOtherColourOneRankLowerAndRunsThatFit() {
        // 2 spades; 3 spades; 4 hearts; 3 hearts.
        Solitaire solitaire = startWith(0, "1;2;16;15;;;;;;;;;;;;");
        // The two of spades is refused on the three of spades (same colour) and on the four of
        // hearts (two ranks up), then fits on the three of hearts.
        drag(solitaire, 0, 0, 1);
        drag(solitaire, 0, 0, 2);
        assertEquals(1, pile(solitaire, 0).size());
        drag(solitaire, 0, 0, 3);
        assertEquals(List.of(15, 1), pile(solitaire, 3));
        // The run 3 hearts, 2 spades onto 4 clubs, with all free cells full and no empty cascade.
        solitaire = startWith(0, "15,1;42;12;25;38;51;11;24;26;10;23;37;;;;");
        // All four free cells are full and no cascade is empty, so the limit is (0 + 1) << 0 = 1
        // and the two-card run stays put. Sending card 26, the Ace of suit 2, to foundation 14
        // frees a cell and raises the limit to 2.
        drag(solitaire, 0, 0, 1);
        assertEquals(1, pile(solitaire, 1).size());
        drag(solitaire, 8, 0, 14);
        drag(solitaire, 0, 0, 1);
        assertEquals(List.of(42, 15, 1), pile(solitaire, 1));
    }

    @Test
    public void foundationsTakeTheirSuitFromAceUp() {
        // Ace of hearts; 2 spades; Ace of spades.
        Solitaire solitaire = startWith(0, "13;1;0;;;;;;;;;;;;;");
        // Foundation 12 refuses the Ace of hearts (wrong suit) and the two of spades (its Ace is
        // not there yet).
        drag(solitaire, 0, 0, 12);
        drag(solitaire, 1, 0, 12);
        assertTrue(pile(solitaire, 12).isEmpty());
        drag(solitaire, 2, 0, 12);
        drag(solitaire, 1, 0, 12);
        drag(solitaire, 0, 0, 13);
        assertEquals(List.of(0, 1), pile(solitaire, 12));
        assertEquals(List.of(13), pile(solitaire, 13));
    }

    @Test
    public void aWinCountsFreecellWins() {
        // The foundations hold every card but 12, the king of spades, which waits alone in cascade
        // 0, with piles 1..11 empty in between.
        Solitaire solitaire = startWith(0, "12;;;;;;;;;;;;" + cards(0, 12) + ";" + cards(13, 26)
                + ";" + cards(26, 39) + ";" + cards(39, 52));
        // This drag brings the foundations to 52 cards.
        drag(solitaire, 0, 0, 12);
        assertEquals(1, prefs().getInt("FreecellWins", 0));
        assertTrue(((TextView) solitaire.findViewById(R.id.mainTextView)).getText().toString().contains("won"));
    }

    @Test
    public void aBrokenSaveIsNotLoaded() {
        // One save has too few piles and the other a non-numeric card; either way the fresh deal
        // stays, with 7 cards in cascade 0.
        for (String broken : new String[] {"1;2", "x;;;;;;;;;;;;;;;"}) {
            Solitaire solitaire = startWith(2, broken);
            assertFalse(view(solitaire).loadSave());
            assertEquals(7, pile(solitaire, 0).size());
        }
    }
}

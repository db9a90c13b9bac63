/*
 * Holds a FreeCell deal in sixteen lists and turns touches into moves on it. A press picks a run
 * with pick, and a release or a fling hands it to tryMove. tryMove checks canMove, applies the
 * move with play and then, at auto-move level 2, sends every top card it can to the foundations;
 * undo replays the recorded moves backwards. Deals come from a seed, so restartGame repeats them,
 * and saveGame and loadSave keep the piles, seed and time in the shared settings. readSettings
 * must run, through initGame or loadSave, before anything that touches settings, and setTextView
 * before the clock text is shown.
 */
package com.quatato.kav.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Draws and plays FreeCell. Piles 0..7 are the cascades, 8..11 the free cells and 12..15 the
 * foundations, where foundation 12 + s takes suit s. A card is suit * 13 + rank, rank 0 being the
 * Ace; suits 1 and 2 are red.
 */
public class SolitaireView extends View {
    /**
     * The table colours of "backGround" 0..3: green, blue, red and gray.
     */
    private static final int[] TABLE_COLOURS = {0xFF0B6623, 0xFF1A3A6B, 0xFF7A1F1F, 0xFF555555};
    private static final String[] RANKS = "A,2,3,4,5,6,7,8,9,10,J,Q,K".split(",");
    private static final String SUITS = "\u2660\u2665\u2666\u2663";
    /**
     * Index 0 of each list is the lowest card of the pile and the last index its top card; the
     * tests read these lists directly.
     */
    final List<List<Integer>> piles = new ArrayList<>();
    /**
     * The moves to undo as {from, count, to}, the last one last.
     */
    private final List<int[]> moves = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private SharedPreferences settings;
    private TextView textView;
    private long seed;
    private int seconds;
    private boolean won;
    private String message = "";
    private int autoMoveLevel;
    private boolean bigCards;
    private boolean displayTime;
    private int background;
    private int dragPile = -1;
    private int dragCount;
    private float downX;
    private float downY;
    private float dragX;
    private float dragY;
    /**
     * Posts itself again every second while it runs; pause removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showText();
            postDelayed(this, 1000);
        }
    };

    public SolitaireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All sixteen piles exist from construction, and loadSave only swaps in a full set of 16,
        // so the pile indexes 0..15 stay valid.
        for (int i = 0; i < 16; i++) {
            piles.add(new ArrayList<Integer>());
        }
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A fling counts only for a single held card and only at auto-move level 1 or 2,
                // and it sends that card to its suit's foundation, e.g. card 27 (suit 2) to pile
                // 14. Clearing dragPile keeps the ACTION_UP that follows from moving the card
                // again, because onTouchEvent hands the event to the detector first.
                if (autoMoveLevel >= 1 && dragPile >= 0 && dragCount == 1) {
                    tryMove(dragPile, 1, 12 + top(dragPile) / 13);
                    dragPile = -1;
                }
                return true;
            }
        });
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    private void readSettings() {
        settings = ((Solitaire) getContext()).getSettings();
        // Defaults when a key is unset: auto-move level 2, big cards, clock shown and table colour
        // 0.
        autoMoveLevel = settings.getInt("AutoMoveLevel", 2);
        bigCards = settings.getBoolean("DisplayBigCards", true);
        displayTime = settings.getBoolean("DisplayTime", true);
        background = settings.getInt("backGround", 0);
    }

    public void initGame(int type) {
        readSettings();
        settings.edit().putInt("LastType", type).apply();
        // A new random seed gives a new deal, and LastType records the requested type.
        seed = new Random().nextLong();
        restartGame();
    }

    public void restartGame() {
        List<Integer> deck = new ArrayList<>();
        for (int card = 0; card < 52; card++) {
            deck.add(card);
        }
        // Shuffling with a Random seeded from seed makes the deal depend on the seed alone, so a
        // restart after initGame or loadSave repeats the same layout.
        Collections.shuffle(deck, new Random(seed));
        for (List<Integer> pile : piles) {
            pile.clear();
        }
        // Deals round-robin: card i goes to cascade i % 8, so cascades 0..3 get 7 cards and 4..7
        // get 6 (52 = 8 × 6 + 4).
        for (int i = 0; i < 52; i++) {
            piles.get(i % 8).add(deck.get(i));
        }
        // Each deal, a restart included, counts as an attempt.
        count("FreecellAttempts");
        start(0);
    }

    /**
     * Used by a fresh deal (elapsed 0) and by a loaded save (its stored time). Clearing moves
     * means undo never reaches back past a deal or a load.
     */
    private void start(int elapsed) {
        seconds = elapsed;
        moves.clear();
        won = false;
        message = "";
        dragPile = -1;
        resume();
        invalidate();
    }

    private void count(String key) {
        // Adds one to an integer counter in the settings, starting from 0 when the key is absent.
        settings.edit().putInt(key, settings.getInt(key, 0) + 1).apply();
    }

    private void showText() {
        // For 125 seconds this gives "2:05  " ahead of the message; with the clock off only the
        // message shows.
        String time = displayTime ? String.format("%d:%02d  ", seconds / 60, seconds % 60) : "";
        textView.setText(time + message);
    }

    public void pause() {
        removeCallbacks(tick);
    }

    public void resume() {
        // Removing the pending tick first keeps two ticks from ever being queued, which would make
        // the clock count twice a second.
        pause();
        if (!won) {
            postDelayed(tick, 1000);
        }
        showText();
    }

    public void undo() {
        if (!moves.isEmpty()) {
            int[] move = moves.remove(moves.size() - 1);
            // Plays the recorded move backwards, from its target to its source with the same
            // count. It goes through move rather than play, so the undo itself is not recorded.
            // Each auto-move was recorded on its own, so one undo takes back one of them.
            move(move[2], move[1], move[0]);
            invalidate();
        }
    }

    public void saveGame() {
        // The cards of a pile are joined by commas and the piles by ";", with an empty pile as an
        // empty string. For example, a lone Ace of spades in cascade 0 gives "0" followed by 15
        // semicolons. The undo history is not stored.
        List<String> parts = new ArrayList<>();
        for (List<Integer> pile : piles) {
            parts.add(TextUtils.join(",", pile));
        }
        settings.edit().putString("SavePiles", TextUtils.join(";", parts)).putLong("SaveSeed", seed)
                .putInt("SaveTime", seconds).putBoolean("SolitaireSaveValid", true).apply();
    }

    public boolean loadSave() {
        readSettings();
        // The limit -1 keeps trailing empty strings, so a save whose last piles are empty still
        // splits into 16 parts.
        String[] parts = settings.getString("SavePiles", "").split(";", -1);
        if (parts.length != 16) {
            return false;
        }
        List<List<Integer>> loaded = new ArrayList<>();
        try {
            for (String part : parts) {
                List<Integer> pile = new ArrayList<>();
                // An empty part is an empty pile; splitting it would yield one empty string, and
                // parseInt would reject it and fail the whole load.
                for (String card : part.isEmpty() ? new String[0] : part.split(",")) {
                    pile.add(Integer.parseInt(card));
                }
                loaded.add(pile);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // The piles are replaced only after every part has parsed, so a failed load leaves the
        // current game as it was.
        piles.clear();
        piles.addAll(loaded);
        seed = settings.getLong("SaveSeed", 0);
        start(settings.getInt("SaveTime", 0));
        return true;
    }

    public void showFirstTimeHelp() {
        message = "Build the foundations up by suit, Ace to King. Drag cards down in alternating colours.";
        showText();
        settings.edit().putBoolean("PlayedBefore", true).apply();
    }

    private int top(int pile) {
        // The pile must hold a card. The callers here either check isEmpty first or use a pile
        // that pick found non-empty.
        List<Integer> cards = piles.get(pile);
        return cards.get(cards.size() - 1);
    }

    private static boolean red(int card) {
        return card / 13 == 1 || card / 13 == 2;
    }

    /**
     * Whether card may lie on under in a cascade.
     */
    private static boolean fits(int card, int under) {
        // E.g. card 1 (rank 1, black) fits on 15 (rank 2, red): 1 + 1 == 2 and the colours differ.
        return card % 13 + 1 == under % 13 && red(card) != red(under);
    }

    private boolean canMove(int from, int count, int to) {
        List<Integer> target = piles.get(to);
        // card is the bottom card of the run, count places from the top of from; count must not
        // exceed that pile's size.
        int card = piles.get(from).get(piles.get(from).size() - count);
        if (to >= 12) {
            // A foundation takes one card of its own suit when it already holds exactly rank
            // cards, so an Ace (rank 0) needs it empty and a two needs one card on it.
            return count == 1 && to == 12 + card / 13 && target.size() == card % 13;
        }
        if (to >= 8) {
            return count == 1 && target.isEmpty();
        }
        // Counts the empty free cells and empty cascades other than the target, since a run moved
        // onto an empty cascade cannot also use that cascade as a stop.
        int freeCells = 0;
        int emptyCascades = 0;
        for (int pile = 0; pile < 12; pile++) {
            if (pile != to && piles.get(pile).isEmpty()) {
                if (pile < 8) {
                    emptyCascades++;
                } else {
                    freeCells++;
                }
            }
        }
        // "+" binds before "<<", so the limit is free cells plus one, doubled for each empty
        // cascade. E.g. 1 free cell and 2 empty cascades allow 2 << 2 = 8 cards; none of either
        // allows 1.
        return count <= (freeCells + 1) << emptyCascades
                && (target.isEmpty() || fits(card, top(to)));
    }

    private void move(int from, int count, int to) {
        List<Integer> source = piles.get(from);
        List<Integer> run = source.subList(source.size() - count, source.size());
        // addAll copies the run before clear removes it through the subList view, so the two steps
        // must stay in this order; the cards keep their order on the target.
        piles.get(to).addAll(run);
        run.clear();
    }

    private void play(int from, int count, int to) {
        move(from, count, to);
        moves.add(new int[] {from, count, to});
    }

    /**
     * Makes the player's move when the rules allow it, then the auto-moves and the win check.
     */
    private void tryMove(int from, int count, int to) {
        // Dropping on the same pile or making an illegal move changes nothing, not even the
        // message.
        if (to == from || !canMove(from, count, to)) {
            return;
        }
        play(from, count, to);
        // Runs only at level 2 and scans cascades and free cells, whose top cards are the only
        // ones that may go up. Setting pile to -1 makes the increment restart at 0, so the scan
        // ends only after a full pass with no move.
        for (int pile = 0; pile < 12 && autoMoveLevel == 2; pile++) {
            if (!piles.get(pile).isEmpty() && canMove(pile, 1, 12 + top(pile) / 13)) {
                play(pile, 1, 12 + top(pile) / 13);
                // Start over: this move may have freed another card.
                pile = -1;
            }
        }
        message = "";
        // The won flag keeps a win from being counted twice. After a win the clock stays stopped,
        // since resume posts no tick once won is set.
        if (!won && piles.get(12).size() + piles.get(13).size() + piles.get(14).size()
                + piles.get(15).size() == 52) {
            won = true;
            count("FreecellWins");
            message = "You won!";
            pause();
        }
        showText();
    }

    private float columnWidth() {
        return getWidth() / 8f;
    }

    private float cardHeight() {
        // A card is the column width less a 4 px gap wide, and 1.4 times that high. At a view
        // width of 800 it is 96 by 134.4, and the cascades start at 142.4.
        return (columnWidth() - 4) * 1.4f;
    }

    private float cascadeTop() {
        return cardHeight() + 8;
    }

    private float textSize() {
        return (columnWidth() - 4) * (bigCards ? 0.45f : 0.3f);
    }

    float pileX(int pile) {
        // pile % 8 puts each top-row pile over a cascade column: free cells 8..11 over columns
        // 0..3 and foundations 12..15 over columns 4..7.
        return pile % 8 * columnWidth() + 2;
    }

    float cardY(int pile, int index) {
        if (pile >= 8) {
            return 2;
        }
        // longest starts at 2 so the divisor longest - 1 is never zero. The step is the text-based
        // spacing unless that would push the last card of the longest cascade below the view; then
        // the cards overlap more.
        int longest = 2;
        for (int cascade = 0; cascade < 8; cascade++) {
            longest = Math.max(longest, piles.get(cascade).size());
        }
        float step = Math.min(textSize() * 1.3f, (getHeight() - cascadeTop() - cardHeight()) / (longest - 1));
        return cascadeTop() + index * step;
    }

    private int pileAt(float x, float y) {
        // The column is clamped to 0..7 so touches at the edges still hit a pile. Above the
        // cascades, the same column maps to the top-row pile over it.
        int column = Math.min(7, Math.max(0, (int) (x / columnWidth())));
        return y < cascadeTop() ? column + 8 : column;
    }

    /**
     * Takes hold of the pressed card and the cards below it, when they form a run.
     */
    private void pick(float x, float y) {
        downX = x;
        downY = y;
        dragPile = pileAt(x, y);
        List<Integer> pile = piles.get(dragPile);
        // Starts at the top card and steps toward index 0 while that card begins below the touch,
        // so it ends on the pressed card or on the first card. Top-row piles skip the walk and
        // give their top card.
        int index = pile.size() - 1;
        while (index > 0 && dragPile < 8 && cardY(dragPile, index) > y) {
            index--;
        }
        // The held cards are the pressed card and every card above it, e.g. 3 for index 4 of a
        // 7-card cascade.
        dragCount = pile.size() - index;
        // Every adjacent pair in the held run must fit, or the pick is dropped. Math.max guards
        // the index -1 that an empty pile gives.
        for (int i = Math.max(index, 0); i < pile.size() - 1; i++) {
            if (!fits(pile.get(i + 1), pile.get(i))) {
                dragPile = -1;
            }
        }
        // Foundation cards cannot be picked up, and an empty pile gives nothing to hold.
        if (dragPile >= 12 || pile.isEmpty()) {
            dragPile = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so onFling can clear dragPile before the ACTION_UP
        // branch below would move the same card.
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pick(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (dragPile >= 0) {
                tryMove(dragPile, dragCount, pileAt(event.getX(), event.getY()));
            }
            dragPile = -1;
        }
        // This offset from the press point moves the held cards in onDraw; on ACTION_DOWN it is
        // zero.
        dragX = event.getX() - downX;
        dragY = event.getY() - downY;
        invalidate();
        return true;
    }

    private void drawShape(Canvas canvas, float x, float y, Paint.Style style, int colour) {
        paint.setStyle(style);
        paint.setColor(colour);
        canvas.drawRoundRect(x, y, x + columnWidth() - 4, y + cardHeight(), 4, 4, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(TABLE_COLOURS[background]);
        paint.setTextSize(textSize());
        // The cards being dragged are drawn last, over the others.
        for (int pass = 0; pass < 2; pass++) {
            for (int p = 0; p < 16; p++) {
                List<Integer> pile = piles.get(p);
                if (pass == 0 && pile.isEmpty()) {
                    drawShape(canvas, pileX(p), cardY(p, 0), Paint.Style.STROKE, Color.LTGRAY);
                }
                // Cascades draw every card, while free cells and foundations draw only their top
                // card.
                for (int i = p < 8 ? 0 : Math.max(0, pile.size() - 1); i < pile.size(); i++) {
                    boolean dragged = p == dragPile && i >= pile.size() - dragCount;
                    if (dragged != (pass == 1)) {
                        continue;
                    }
                    float x = pileX(p) + (dragged ? dragX : 0);
                    float y = cardY(p, i) + (dragged ? dragY : 0);
                    int card = pile.get(i);
                    drawShape(canvas, x, y, Paint.Style.FILL, Color.WHITE);
                    drawShape(canvas, x, y, Paint.Style.STROKE, Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(red(card) ? 0xFFCC0000 : Color.BLACK);
                    // The label is the rank name followed by the suit's character, e.g. card 17
                    // shows "5" and the character at index 1, in red.
                    canvas.drawText(RANKS[card % 13] + SUITS.charAt(card / 13), x + 2, y + textSize(), paint);
                }
            }
        }
    }
}

/*
 * Settings screen that shows the stored preferences on radio buttons and a check box, then on
 * Accept writes back only the values that differ from what was loaded. onCreate connects every
 * control to onClick, opens the shared preferences and then calls loadSettings, which needs the
 * preferences field already set. onClick keeps each set of options to one checked button. For
 * Accept or Cancel it starts the layout's exit transition and posts finishRunnable 400 ms later.
 * The loaded fields are the baseline that Accept compares against, so edits on screen never change
 * them.
 */
package com.quatato.kav.freecell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class NewOptions extends Activity implements View.OnClickListener {
    /**
     * Preferences to store all our values in.
     */
    private SharedPreferences preferences;
    /**
     * Whether to display large cards instead of normal cards.
     */
    private boolean bigCards;
    /**
     * Whether or not to display the time lapsed since the game started.
     */
    private boolean displayTime;
    /**
     * Whether or not to deal three cards at a time on the talon.
     */
    private boolean dealThree;
    /**
     * Whether or not to use the normal solitaire style.
     */
    private boolean styleNormal;
    /**
     * Auto-move level: 0 none, 1 fling only, 2 always.
     */
    private int autoMoveLevel;
    /*
     * Selected background
     */
    private int background;
    /*
     * Selected card back
     */
    private int cardBack;
    /**
     * Loaded in onCreate and handed to the layout in playExitAnimation for its transition.
     */
    private Interpolator enterInterpolator;
    private Interpolator exitInterpolator;
    /**
     * Created in onCreate on the main thread; the layout's transition gets it, and finishRunnable
     * is posted on it.
     */
    Handler handler;

    /**
     * Built at field initialization with this activity; onClick posts it on Accept and Cancel,
     * after the exit animation starts.
     */
    Runnable finishRunnable = new ReturnToSolitaireTask(this);

    /**
     * Load the settings from the preferences and update the display to match.
     */
    private void loadSettings() {
        // Defaults apply when a key has never been written: big cards on, time display on,
        // auto-move level 2.
        bigCards = preferences.getBoolean("DisplayBigCards", true);
        ((RadioButton) findViewById(R.id.Normal_cards)).setChecked(!bigCards);
        ((RadioButton) findViewById(R.id.Big_cards)).setChecked(bigCards);
        displayTime = preferences.getBoolean("DisplayTime", true);
        ((CheckBox) findViewById(R.id.Display_time)).setChecked(displayTime);
        // These two are read but have no control on this screen, and Accept never writes them, so
        // their stored values are left as they are.
        dealThree = preferences.getBoolean("SolitaireDealThree", true);
        styleNormal = preferences.getBoolean("SolitaireStyleNormal", true);
        // Each level checks exactly one button; a stored value outside 0 to 2 leaves all three
        // unchecked, and Accept would then save 2.
        autoMoveLevel = preferences.getInt("AutoMoveLevel", 2);
        ((RadioButton) findViewById(R.id.Always))
                .setChecked(autoMoveLevel == 2);
        ((RadioButton) findViewById(R.id.Fling_only))
                .setChecked(autoMoveLevel == 1);
        ((RadioButton) findViewById(R.id.Never))
                .setChecked(autoMoveLevel == 0);
        // Indices 0 to 3 map in order to Cardback, Cardback1, Cardback2 and Cardback3; Accept
        // rebuilds the index from the same order.
        cardBack = preferences.getInt("cardBack", 0);
        ((RadioButton) findViewById(R.id.Cardback)).setChecked(cardBack == 0);
        ((RadioButton) findViewById(R.id.Cardback1)).setChecked(cardBack == 1);
        ((RadioButton) findViewById(R.id.Cardback2)).setChecked(cardBack == 2);
        ((RadioButton) findViewById(R.id.Cardback3)).setChecked(cardBack == 3);
        // The key spelling must match the one Accept writes, or the stored background would never
        // be read back.
        background = preferences.getInt("backGround", 0);
        ((RadioButton) findViewById(R.id.Bg1)).setChecked(background == 0);
        ((RadioButton) findViewById(R.id.Bg2)).setChecked(background == 1);
        ((RadioButton) findViewById(R.id.Bg3)).setChecked(background == 2);
        ((RadioButton) findViewById(R.id.Bg4)).setChecked(background == 3);
    }

    /**
     * Starts a new Solitaire activity and finishes this one, so the game screen is created again
     * rather than this screen staying below it.
     */
    final void returnToSolitaire() {
        startActivity(new Intent(this, Solitaire.class));
        finish();

    }

    /**
     * Puts the layout into state 1 and starts its transition with the interpolators and handler
     * from onCreate, which are null if this runs before onCreate.
     */
    public void playExitAnimation() {
         
        ((TanLin)findViewById(R.id.TK1_LinearLayout))
                .setCurrentLayoutState(1);
        ((TanLin)findViewById(R.id.TK1_LinearLayout)).setInterpolators(enterInterpolator,exitInterpolator);
        ((TanLin)findViewById(R.id.TK1_LinearLayout)).setActivityHandler(handler);
        ((TanLin)findViewById(R.id.TK1_LinearLayout)).setAnimationsActive(true);
        ((TanLin)findViewById(R.id.TK1_LinearLayout)).startTransition();

    }

    /**
     * Handle presses of the radio buttons so that one pressed results in the
     * others being unpressed.
     *
     * @param view View to handle.
     */
    @Override
    public void onClick(View view) {
        // Set only in the Accept branch, when at least one preference differs from its loaded
        // value.
        boolean changed = false;
        // Each option button clears the other buttons of its own set, so exactly one stays checked
        // per set after a tap. Display_time has no case and just toggles itself.
        switch (view.getId()) {
            case R.id.Normal_cards:
                ((RadioButton) findViewById(R.id.Big_cards)).setChecked(false);
                break;
            case R.id.Big_cards:
                ((RadioButton) findViewById(R.id.Normal_cards)).setChecked(false);
                break;
            case R.id.Always:
                ((RadioButton) findViewById(R.id.Fling_only)).setChecked(false);
                ((RadioButton) findViewById(R.id.Never)).setChecked(false);
                break;
            case R.id.Fling_only:
                ((RadioButton) findViewById(R.id.Always)).setChecked(false);
                ((RadioButton) findViewById(R.id.Never)).setChecked(false);
                break;
            case R.id.Never:
                ((RadioButton) findViewById(R.id.Always)).setChecked(false);
                ((RadioButton) findViewById(R.id.Fling_only)).setChecked(false);
                break;

            case R.id.Cardback:
                ((RadioButton) findViewById(R.id.Cardback1)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback2)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback3)).setChecked(false);
                break;
            case R.id.Cardback1:
                ((RadioButton) findViewById(R.id.Cardback)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback2)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback3)).setChecked(false);
                break;
            case R.id.Cardback2:
                ((RadioButton) findViewById(R.id.Cardback)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback1)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback3)).setChecked(false);
                break;
            case R.id.Cardback3:
                ((RadioButton) findViewById(R.id.Cardback)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback1)).setChecked(false);
                ((RadioButton) findViewById(R.id.Cardback2)).setChecked(false);
                break;

            case R.id.Bg1:
                ((RadioButton) findViewById(R.id.Bg2)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg3)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg4)).setChecked(false);
                break;
            case R.id.Bg2:
                ((RadioButton) findViewById(R.id.Bg3)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg4)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg1)).setChecked(false);
                break;
            case R.id.Bg3:
                ((RadioButton) findViewById(R.id.Bg4)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg1)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg2)).setChecked(false);
                break;
            case R.id.Bg4:
                ((RadioButton) findViewById(R.id.Bg1)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg2)).setChecked(false);
                ((RadioButton) findViewById(R.id.Bg3)).setChecked(false);
                break;

        case R.id.Accept:

            SharedPreferences.Editor editor = preferences.edit();
            // A boolean is written as the negation of its loaded value, which equals the new
            // checked state because the branch runs only when they differ. For example, loaded
            // true with Big_cards unchecked writes false.
            if (bigCards != ((RadioButton) findViewById(R.id.Big_cards))
                    .isChecked()) {
                editor.putBoolean("DisplayBigCards", !bigCards);
                changed = true;
            }
            if (displayTime != ((CheckBox) findViewById(R.id.Display_time))
                    .isChecked()) {
                editor.putBoolean("DisplayTime", !displayTime);
                changed = true;
            }
            // Fling_only gives 1 and Never gives 0; otherwise the level is 2, so Always checked
            // and no button checked both give 2.
            int newMoveLevel = 0;
            if (((RadioButton) findViewById(R.id.Fling_only)).isChecked()) {
                newMoveLevel = 1;
            } else if (((RadioButton) findViewById(R.id.Never)).isChecked()) {
                newMoveLevel = 0;
            } else {
                newMoveLevel = 2;
            }
            if (newMoveLevel != autoMoveLevel) {
                editor.putInt("AutoMoveLevel", newMoveLevel);
                changed = true;
            }

            // Cardback checked, or no card back checked, gives 0.
            int cardBackStyle = 0;
            if (((RadioButton) findViewById(R.id.Cardback1)).isChecked()) {
                cardBackStyle = 1;
            } else if (((RadioButton) findViewById(R.id.Cardback2)).isChecked()) {
                cardBackStyle = 2;
            } else if (((RadioButton) findViewById(R.id.Cardback3)).isChecked()) {
                cardBackStyle = 3;
            } else {
                cardBackStyle = 0;
            }

            if (cardBackStyle != cardBack) {
                editor.putInt("cardBack", cardBackStyle);
                changed = true;
            }

            // Bg1 checked, or none checked, gives 0. For example, Bg3 checked gives 2, which is
            // saved only if the loaded background was not already 2.
            int selectedbg = 0;
            if (((RadioButton) findViewById(R.id.Bg2)).isChecked()) {
                selectedbg = 1;
            } else if (((RadioButton) findViewById(R.id.Bg3)).isChecked()) {
                selectedbg = 2;
            } else if (((RadioButton) findViewById(R.id.Bg4)).isChecked()) {
                selectedbg = 3;
            } else {
                selectedbg = 0;
            }

            if (selectedbg != background) {
                editor.putInt("backGround", selectedbg);
                changed = true;
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next activity already reads the new values.
            if (changed) {
                editor.apply();
            }
            // Accept and Cancel finish the same way, giving the exit transition 400 ms before
            // finishRunnable runs.
            playExitAnimation();
            handler.postDelayed(finishRunnable, 400);
            break;

            // Edits are discarded because nothing is written to the preferences.
            case R.id.Cancel:
                playExitAnimation();
                handler.postDelayed(finishRunnable, 400);
                break;
        }
    }


    /**
     * Initialize the activity.
     *
     * @param savedInstanceState Bundle of saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.settings_new);
        
        enterInterpolator= AnimationUtils.loadInterpolator(this,R.anim.interp_in);
        exitInterpolator= AnimationUtils.loadInterpolator(this,R.anim.interp_out);
        // The Handler binds to the main thread's looper, because onCreate runs on that thread.
        handler = new Handler();

        findViewById(R.id.Normal_cards).setOnClickListener(this);
        findViewById(R.id.Big_cards).setOnClickListener(this);
        findViewById(R.id.Display_time).setOnClickListener(this);
        findViewById(R.id.Always).setOnClickListener(this);
        findViewById(R.id.Fling_only).setOnClickListener(this);
        findViewById(R.id.Never).setOnClickListener(this);
        findViewById(R.id.Cardback).setOnClickListener(this);
        findViewById(R.id.Cardback1).setOnClickListener(this);
        findViewById(R.id.Cardback2).setOnClickListener(this);
        findViewById(R.id.Cardback3).setOnClickListener(this);
        findViewById(R.id.Bg1).setOnClickListener(this);
        findViewById(R.id.Bg2).setOnClickListener(this);
        findViewById(R.id.Bg3).setOnClickListener(this);
        findViewById(R.id.Bg4).setOnClickListener(this);
        findViewById(R.id.Accept).setOnClickListener(this);
        findViewById(R.id.Cancel).setOnClickListener(this);
        // This is the same preferences file the Solitaire activity opens, so options saved here
        // reach the game.
        preferences = getSharedPreferences("SolitairePreferences", MODE_PRIVATE);
        // Runs last because loadSettings reads the preferences assigned just above.
        loadSettings();
    }
}

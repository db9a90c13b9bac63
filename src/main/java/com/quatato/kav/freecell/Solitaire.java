/*
 * Main game screen. It hosts a SolitaireView for play and turns button taps into game actions,
 * dialogs, interstitial ads and analytics events. onCreate sets up the ad, tracker, handler and
 * preferences, and counts launches to decide when to offer the rating dialog. onStart either
 * restores a saved game or deals a new one, and onStop saves the game unless Exit or Options has
 * cleared shouldSaveOnStop. Options leaves through an animation and a delayed task that starts
 * NewOptions and finishes this activity. Stored state lives in the one preferences file NewOptions
 * also uses.
 */
package com.quatato.kav.freecell;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Game activity for FreeCell. This allows the user to start a new game, resume
 * the last game or change the options.
 */
public class Solitaire extends Activity implements View.OnClickListener {

    /**
     * Opened in onCreate; every method that reads it depends on onCreate having run first.
     */
    public SharedPreferences preferences;
    /**
     * Interstitial Ad
     */
    InterstitialAd interstitialAd = null;
    /**
     * Filled in onCreate from the application context and put into the share text and store links.
     */
    String packageName;
    private View animationLayout;
    Handler handler;
    /**
     * Built at field initialization with this activity; posted 600 ms after the options animation
     * starts.
     */
    Runnable openOptionsTask = new OpenOptionsTask(this);
    /**
     * True from onCreate on; Exit and Options clear it so onStop skips saving when the user leaves
     * through them.
     */
    private boolean shouldSaveOnStop;
    private Interpolator enterInterpolator;
    private Interpolator exitInterpolator;
    /**
     * The Solitaire View that knows how to draw the game.
     */
    private SolitaireView gameView;
    /**
     * Launch count as stored before this launch's increment, so it is 0 on the first run.
     */
    private int openCount;
    private Tracker tracker;

     /**
      * Package-private, so other classes in this package can open the options screen. Both
      * activities finish when handing over, so they never sit on the back stack together.
      */
     final void openOptions() {
        startActivity(new Intent(this, NewOptions.class));
        finish();
    }

    /**
     * The first-time help shows whenever PlayedBefore is missing or false; this method only reads
     * that flag.
     */
    private void showIntro() {
        boolean played = preferences.getBoolean("PlayedBefore", false);

        if (!played) {
            gameView.showFirstTimeHelp();
        }
    }

    private void trackScreenView() {
        // Report this screen to analytics.
        tracker.setScreenName("FreeCell");
        // Sent on every onCreate, so each creation of this activity counts as a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Asks the analytics library to send queued hits now instead of waiting for its scheduled
        // dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Both branches start a new load, so a shown ad is followed by a fresh one, and an ad not yet
     * loaded gets another request.
     */
    private void showInterstitialIfReady() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadAdRequest();
        } else
            loadAdRequest();
    }

    /**
     * requestFeature must come before setContentView, because Android rejects window features once
     * content is set.
     */
    private void showBuyDialog() {
        final Dialog buyDialog = new Dialog(this);

        Window window = buyDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.requestFeature(Window.FEATURE_NO_TITLE);
        buyDialog.setContentView(R.layout.dialog_buypro);
        buyDialog.setCancelable(true);
        buyDialog.setCanceledOnTouchOutside(true);
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness.
        buyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        buyDialog.findViewById(R.id.YesBuyButton).setOnClickListener(new BuyClickListener(this, buyDialog));
        buyDialog.show();
    }

    private void showHelpDialog() {
        final Dialog helpDialog;

        helpDialog = new Dialog(this);
        helpDialog.setContentView(R.layout.help_dialog);
        helpDialog.setCancelable(true);
        helpDialog.findViewById(R.id.Help_ExitButton).setOnClickListener(new HelpExitListener(this, helpDialog));
        helpDialog.show();

    }


    /**
     * Show a dialog box with statistics for the game.
     */
    private void showStatsDialog() {
        Dialog statsDialog = new Dialog(this);
        statsDialog.setContentView(R.layout.stats_new);
        statsDialog.setCancelable(true);

        int normal1Attempts = preferences.getInt(
                "SolitaireNormalDeal1Attempts", 0);
        int vegas1Attempts = preferences.getInt(
                "SolitaireVegasDeal1Attempts", 0);
        int normal1Wins = preferences.getInt("SolitaireNormalDeal1Wins", 0);
        int vegas1Wins = preferences.getInt("SolitaireVegasDeal1Wins", 0);
        int normal3Attempts = preferences.getInt(
                "SolitaireNormalDeal3Attempts", 0);
        int vegas3Attempts = preferences.getInt(
                "SolitaireVegasDeal3Attempts", 0);
        int normal3Wins = preferences.getInt("SolitaireNormalDeal3Wins", 0);
        int vegas3Wins = preferences.getInt("SolitaireVegasDeal3Wins", 0);
        int freecellAttempts = preferences.getInt(
                "FreecellAttempts", 0);
        int freecellWins = preferences.getInt("FreecellWins", 0);
        int fortyAttempts = preferences.getInt(
                "Forty ThievesAttempts", 0);
        int fortyWins = preferences.getInt("Forty ThievesWins", 0);

        int normal1Losses = normal1Attempts + vegas1Attempts - normal1Wins
                - vegas1Wins;
        int normal3Losses = normal3Attempts + vegas3Attempts - normal3Wins
                - vegas3Wins;
        // Losses are attempts minus wins; for example, 8 attempts with 3 wins shows 5 losses.
        int fortyLosses = fortyAttempts - fortyWins;

        ((TextView) statsDialog.findViewById(R.id.WinText03))
                .setText(String.valueOf(freecellWins));
        ((TextView) statsDialog.findViewById(R.id.LossText03))
                .setText(String.valueOf(freecellAttempts - freecellWins));
        // With no wins, the percentage view keeps its layout text. Otherwise it is built in
        // integer math: 3 wins in 8 attempts gives 300/8 = 37 and 30000/8 = 3750, and 3750 % 100 =
        // 50, so the text is 37.50.
        if (freecellWins > 0) {
            ((TextView) statsDialog.findViewById(R.id.WinPCTText03))
                    .setText(String.format("%d.%02d", freecellWins * 100
                            / freecellAttempts, freecellWins * 10000
                            / freecellAttempts % 100));
        }


        statsDialog.findViewById(R.id.Stats_ExitButton).setOnClickListener(new StatsExitListener(this, statsDialog));

        statsDialog.findViewById(R.id.Invite_ExitButton).setOnClickListener(new InviteExitListener(this, statsDialog));
        statsDialog.show();
    }

    /**
     * Package-private so other classes in this package can open it; each button's listener gets
     * this activity and the dialog.
     */
    final void showInviteDialog() {
        final Dialog inviteDialog = new Dialog(this);
        inviteDialog.setCancelable(true);
        inviteDialog.setContentView(R.layout.dialog_invite);
        inviteDialog.findViewById(R.id.YesButton).setOnClickListener(new InviteYesListener(this, inviteDialog));
        inviteDialog.findViewById(R.id.NoButton).setOnClickListener(new InviteNoListener(this, inviteDialog));
        inviteDialog.show();
    }

     /**
      * Sends plain text with the store page for packageName through the system chooser. Any
      * exception thrown while building or starting it is caught, so the game keeps running.
      */
     final void shareGame() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name));
            String shareBody = "\n I Invite you to play this game \n\n"
                    + "https://play.google.com/store/apps/details?id="
                    + packageName + "\n\n";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));

        } catch (Exception e) {

        }
    }

    /**
     * Start the transition animations for the main menu.
     */
    private void playOptionsAnimation() {
        ((TanLin) findViewById(R.id.TKM_LinearLayout))
                .setCurrentLayoutState(1);
        ((TanLin) findViewById(R.id.TKM_LinearLayout)).setInterpolators(enterInterpolator, exitInterpolator);
        ((TanLin) findViewById(R.id.TKM_LinearLayout))
                .setActivityHandler(handler);
        ((TanLin) findViewById(R.id.TKM_LinearLayout))
                .setAnimationsActive(true);
        ((TanLin) findViewById(R.id.TKM_LinearLayout)).startTransition();

    }

    /**
     * Uses the MyAnimation_Window style for the dialog's window, with the same transparent,
     * untitled, undimmed set-up as the buy dialog.
     */
    private void showRateDialog() {
        final Dialog rateDialog = new Dialog(this, R.style.MyAnimation_Window);

        Window window = rateDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.requestFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.dialogue_rate);
        rateDialog.setCancelable(true);

        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        rateDialog.findViewById(R.id.YesButton).setOnClickListener(new RateYesListener(this, rateDialog));
        rateDialog.findViewById(R.id.NoButton).setOnClickListener(new RateNoListener(this, rateDialog));

        rateDialog.show();
    }

     /**
      * Tries the store app's market scheme first; if no activity can handle it, the
      * ActivityNotFoundException branch opens the web store page for the same package.
      */
     final void openMarket() {
        try {

            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * Get the SharedPreferences which record this game's use and settings.
     *
     * @return SharedPreferences for this game.
     */
    public SharedPreferences getSettings() {

        return preferences;
    }

    @Override
    public void onBackPressed() {
        // Until the rated flag is true, Back only opens the rating dialog and the activity stays.
        // Once rated, Back leaves normally.
        boolean alreadyRated = preferences.getBoolean("rated", false);
        if (!alreadyRated) {
            showRateDialog();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Handler for menu item clicks.
     *
     * @param view The View that has been clicked.
     */
    @Override
    public void onClick(View view) {
        // New game and restart show an interstitial, if one is loaded, before changing the board;
        // Exit shows one just before finishing.
        switch (view.getId()) {
            case R.id.Exit:
                // Cleared before finish so that onStop does not save the game on this exit.
                shouldSaveOnStop = false;
                showInterstitialIfReady();
                finish();
                break;
            case R.id.NewGame:
                showInterstitialIfReady();
                // Always deals type 3, the same type onStart uses when it starts a new game.
                gameView.initGame(3);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FreeCell")
                        .setAction("NewGame")
                        .setLabel("clicked")
                        .build());

                break;
            case R.id.Restart:
                showInterstitialIfReady();
                gameView.restartGame();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FreeCell")
                        .setAction("Restart")
                        .setLabel("clicked")
                        .build());
                break;
            case R.id.Undo:
                gameView.undo();
                break;

            case R.id.Help:
                showHelpDialog();
                break;
            case R.id.Stats:
                showStatsDialog();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FreeCell")
                        .setAction("Stats")
                        .setLabel("clicked")
                        .build());

                break;

            case R.id.Options:
                // The 600 ms delay lets the menu transition run before openOptionsTask starts
                // NewOptions. Clearing shouldSaveOnStop means leaving this way does not save the
                // game.
                playOptionsAnimation();
                shouldSaveOnStop = false;
                handler.postDelayed(openOptionsTask, 600);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FreeCell")
                        .setAction("Options")
                        .setLabel("clicked")
                        .build());
                break;

            // The Share button opens the buy dialog and is logged as a Buy event.
            case R.id.Share:
                showBuyDialog();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FreeCell")
                        .setAction("Buy")
                        .setLabel("clicked")
                        .build());
                break;

            default:
                break;
        }
    }

    /**
     * Initialize the activity and load all the resources.
     *
     * @param savedInstanceState Bundle of saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        // Created and given its first request at startup, so showInterstitialIfReady can have an
        // ad ready later.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadAdRequest();
        // Depends on MyApplication.onCreate having run, which Android does before creating any
        // activity.
        tracker = MyApplication.getInstance().getTracker();
        findViewById(R.id.NewGame).setOnClickListener(this);
        findViewById(R.id.Restart).setOnClickListener(this);
        findViewById(R.id.Stats).setOnClickListener(this);
        findViewById(R.id.Undo).setOnClickListener(this);
        findViewById(R.id.Options).setOnClickListener(this);
        findViewById(R.id.Share).setOnClickListener(this);
        findViewById(R.id.Exit).setOnClickListener(this);
        findViewById(R.id.Help).setOnClickListener(this);
        // Runs on the main thread's looper; the options transition and openOptionsTask both use
        // it.
        handler = new Handler();
        enterInterpolator = AnimationUtils.loadInterpolator(this, R.anim.interp_in);
        exitInterpolator = AnimationUtils.loadInterpolator(this, R.anim.interp_out);
        shouldSaveOnStop = true;
        // Must be assigned before the launch count and rating checks below and before onStart
        // reads it.
        preferences = getSharedPreferences("SolitairePreferences", MODE_PRIVATE);
        animationLayout = findViewById(R.id.TKM_LinearLayout);
        gameView = findViewById(R.id.mainView);
        gameView.setTextView(findViewById(R.id.mainTextView));
        packageName = getApplicationContext().getPackageName();
        // openCount holds the value from before this launch, and the stored count becomes
        // openCount + 1. apply writes in the background, which is enough because the count is read
        // again only on a later onCreate.
        openCount = preferences.getInt("Opened", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Opened", openCount + 1);
        editor.apply();
        trackScreenView();
        boolean alreadyRated = preferences.getBoolean("rated", false);
        if (!alreadyRated) {

            // The rating dialog appears when the prior count is 20, 40, 60 or 80, which is the
            // 21st, 41st, 61st and 81st launch, and not at all once rated is set.
            if (openCount == 20 || openCount == 40 || openCount == 60 || openCount == 80) {
                showRateDialog();
            }
        }

    }

    /**
     * Returns true without adding any items, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Respond to a selection from the options menu.
     *
     * @param item The selected item.
     * @return Whether the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There are no menu items, so no selection is handled here.
        return false;
    }

    /**
     * The game view is paused and resumed in step with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.resume();
    }

    /**
     * Adds nothing to the bundle; the game is written by saveGame in onStop and read back by
     * loadSave in onStart.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Start the game just before the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // When FromMain is true, a type 3 game is dealt and the flag is reset. Otherwise a valid
        // save is tried first, then a new game of LastType.
        if (!preferences.getBoolean("FromMain", false)) {
            if (preferences.getBoolean("SolitaireSaveValid", false)) {
                // The valid flag is cleared with commit before loadSave runs, so a save is used at
                // most once. If loading fails, control falls through to a new deal.
                SharedPreferences.Editor editor = getSettings().edit();
                editor.putBoolean("SolitaireSaveValid", false);
                editor.commit();
                if (gameView.loadSave()) {

                    showIntro();
                    return;
                }
            }
            // LastType defaults to 3 when it has never been stored.
            gameView.initGame(preferences.getInt("LastType", 3));
            showIntro();
        } else {
            gameView.initGame(3);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putBoolean("FromMain", false);
            // commit writes synchronously, so the reset flag is on disk before onStart returns.
            editor.commit();
        }
    }

    /**
     * Handle leaving the application.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skipped only when Exit or Options cleared the flag; any other stop, including Back after
        // rating, saves the game.
        if (shouldSaveOnStop) {
            gameView.saveGame();
        }
    }
}

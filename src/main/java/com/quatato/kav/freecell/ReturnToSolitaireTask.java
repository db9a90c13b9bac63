package com.quatato.kav.freecell;

/**
 * Goes back to the game once the options' exit animation is done.
 */
public class ReturnToSolitaireTask implements Runnable {
    private final NewOptions options;

    public ReturnToSolitaireTask(NewOptions options) {
        this.options = options;
    }

    @Override
    public void run() {
        options.returnToSolitaire();
    }
}

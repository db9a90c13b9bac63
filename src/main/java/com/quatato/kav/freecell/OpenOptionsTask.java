package com.quatato.kav.freecell;

/**
 * Opens the options once the menu animation is done.
 */
public class OpenOptionsTask implements Runnable {
    private final Solitaire solitaire;

    public OpenOptionsTask(Solitaire solitaire) {
        this.solitaire = solitaire;
    }

    @Override
    public void run() {
        solitaire.openOptions();
    }
}

package com.quatato.kav.freecell;

import android.app.Dialog;
import android.view.View;

/**
 * Remembers that the game was rated and opens the store page.
 */
public class RateYesListener extends DismissListener {

    public RateYesListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }

    @Override
    public void onClick(View view) {
        solitaire.getSettings().edit().putBoolean("rated", true).apply();
        solitaire.openMarket();
        super.onClick(view);
    }
}

package com.quatato.kav.freecell;

import android.app.Dialog;
import android.view.View;

/**
 * Shares the game, then closes the invite dialog.
 */
public class InviteYesListener extends DismissListener {

    public InviteYesListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }

    @Override
    public void onClick(View view) {
        solitaire.shareGame();
        super.onClick(view);
    }
}

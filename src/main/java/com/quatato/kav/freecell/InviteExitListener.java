package com.quatato.kav.freecell;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the statistics dialog and offers to invite a friend.
 */
public class InviteExitListener extends DismissListener {

    public InviteExitListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        solitaire.showInviteDialog();
    }
}

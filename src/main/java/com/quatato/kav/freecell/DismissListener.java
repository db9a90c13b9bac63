package com.quatato.kav.freecell;

import android.app.Dialog;
import android.view.View;

/**
 * Closes its dialog. The dialogs' other buttons extend it with what they do first.
 */
public class DismissListener implements View.OnClickListener {
    final Solitaire solitaire;
    private final Dialog dialog;

    public DismissListener(Solitaire solitaire, Dialog dialog) {
        this.solitaire = solitaire;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

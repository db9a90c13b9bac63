/*
 * Closes the help dialog through the dismissing click it inherits, adding no step of its own.
 */
package com.quatato.kav.freecell;

import android.app.Dialog;

/**
 * Closes the help dialog.
 */
public class HelpExitListener extends DismissListener {

    public HelpExitListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }
}

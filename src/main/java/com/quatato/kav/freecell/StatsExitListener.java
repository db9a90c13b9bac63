/*
 * Closes the statistics dialog through the dismissing click it inherits, adding no step of its
 * own.
 */
package com.quatato.kav.freecell;

import android.app.Dialog;

/**
 * Closes the statistics dialog.
 */
public class StatsExitListener extends DismissListener {

    public StatsExitListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }
}

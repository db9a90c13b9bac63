/*
 * Closes the rate dialog through the dismissing click it inherits, adding no step of its own.
 */
package com.quatato.kav.freecell;

import android.app.Dialog;

/**
 * Closes the rate dialog.
 */
public class RateNoListener extends DismissListener {

    public RateNoListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }
}

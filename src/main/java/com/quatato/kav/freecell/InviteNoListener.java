/*
 * Closes the invite dialog through the dismissing click it inherits, adding no step of its own.
 */
package com.quatato.kav.freecell;

import android.app.Dialog;

/**
 * Closes the invite dialog.
 */
public class InviteNoListener extends DismissListener {

    public InviteNoListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }
}

package com.quatato.kav.freecell;

import android.app.Dialog;
import android.view.View;

/**
 * Opens the store page, then closes the buy dialog.
 */
public class BuyClickListener extends DismissListener {

    public BuyClickListener(Solitaire solitaire, Dialog dialog) {
        super(solitaire, dialog);
    }

    @Override
    public void onClick(View view) {
        solitaire.openMarket();
        super.onClick(view);
    }
}

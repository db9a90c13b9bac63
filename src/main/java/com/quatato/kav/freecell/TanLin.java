/*
 * Slides every child of this layout sideways over 300 ms when startTransition runs. With layout
 * state 1, each child goes from its place to one layout width to the left, using the exit
 * interpolator. With any other state, each child comes back from there using the enter
 * interpolator. The slide is posted to the handler given by setActivityHandler, so that handler
 * must be set before a transition while animations are on. With animations off, startTransition
 * does nothing.
 */
package com.quatato.kav.freecell;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children slide out of sight (state 1) or back in (state 0).
 */
public class TanLin extends LinearLayout {
    private int layoutState;
    private Interpolator enterInterpolator;
    private Interpolator exitInterpolator;
    private Handler handler;
    private boolean animationsActive;

    public TanLin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentLayoutState(int layoutState) {
        this.layoutState = layoutState;
    }

    public void setInterpolators(Interpolator enterInterpolator, Interpolator exitInterpolator) {
        this.enterInterpolator = enterInterpolator;
        this.exitInterpolator = exitInterpolator;
    }

    public void setActivityHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAnimationsActive(boolean animationsActive) {
        this.animationsActive = animationsActive;
    }

    public void startTransition() {
        if (!animationsActive) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean out = layoutState == 1;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Setting the start position first makes every slide begin from the same
                    // place, whatever translation the child had before.
                    child.setTranslationX(out ? 0 : -getWidth());
                    child.animate().translationX(out ? -getWidth() : 0).setDuration(300)
                            .setInterpolator(out ? exitInterpolator : enterInterpolator);
                }
            }
        });
    }
}

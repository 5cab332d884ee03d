/*
 * Subclasses supply draw and createAnimators. This base only holds the target view and forwards
 * size queries and redraw requests to it.
 */
package com.cybenia.overseas.sdk.view.ui.listview;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws a progress indicator into a target View: the view calls draw from its onDraw, and the
 * animators from createAnimators redraw it through postInvalidate. Size comes from the target;
 * with no target it is 0 and nothing is redrawn.
 */
public abstract class AbstractProgressViewController {

    public View target;

    public void setTarget(View view) {
        target = view;
    }

    public int getWidth() {
        return target != null ? target.getWidth() : 0;
    }

    public int getHeight() {
        return target != null ? target.getHeight() : 0;
    }

    public void postInvalidate() {
        if (target != null) {
            // postInvalidate queues the redraw on the UI thread, so animator callbacks can call it
            // from any thread.
            target.postInvalidate();
        }
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimators();
}

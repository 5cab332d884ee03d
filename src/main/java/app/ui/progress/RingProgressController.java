/*
 * Draws an animated loading figure: two pie shapes that open and close at the centre while a dot
 * slides in from the right and fades. createAnimators starts four endlessly repeating 650 ms
 * animators. They write the fields draw reads and request a redraw on every update. draw paints
 * the sectors first and then the dot on top.
 */
package app.ui.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.cybenia.overseas.sdk.view.ui.listview.AbstractProgressViewController;

import java.util.ArrayList;
import java.util.List;

public class RingProgressController extends AbstractProgressViewController {
    public float firstRotation;
    public float secondRotation;
    public float dotX;
    public int alpha;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        drawSectors(canvas, paint);
        drawCenter(canvas, paint);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // For a width of 110 the dot runs from 110 - 10 = 100 down to 55, the centre, then jumps
        // back to 100 on each repeat.
        final float bigCircle =  getWidth()- getWidth() / 11;
        final float smallCircle = getWidth() / 2;
        ValueAnimator dotXAnimator = ValueAnimator.ofFloat(bigCircle, smallCircle);
        dotXAnimator.setDuration(650);
        dotXAnimator.setInterpolator(new LinearInterpolator());
        dotXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotX = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // Each animator is started here as well as returned, so the caller receives animators that
        // are already running.
        dotXAnimator.start();

        // The dot fades from fully opaque to 122 of 255 during each cycle.
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 122);
        alphaAnimator.setDuration(650);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        alphaAnimator.start();

        // The two rotations mirror each other, reaching +45 and -45 degrees mid-cycle and
        // returning to 0.
        ValueAnimator firstRotationAnimator = ValueAnimator.ofFloat(0, 45, 0);
        firstRotationAnimator.setDuration(650);
        firstRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        firstRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstRotation = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        firstRotationAnimator.start();

        ValueAnimator secondRotationAnimator = ValueAnimator.ofFloat(0, -45, 0);
        secondRotationAnimator.setDuration(650);
        secondRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondRotation = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        secondRotationAnimator.start();

        animators.add(dotXAnimator);
        animators.add(alphaAnimator);
        animators.add(firstRotationAnimator);
        animators.add(secondRotationAnimator);

        return animators;
    }

    public final void drawSectors(Canvas canvas, Paint paint) {
        // draw sectors
        float originX =  getWidth()/ 2;
        float originY = getHeight() / 2;
        // save and restore keep one sector's rotation from carrying over to the other.
        canvas.save();
        canvas.translate(originX, originY);
        canvas.rotate(firstRotation);
        // Reset because drawCenter leaves the paint at the dot's faded alpha from the previous
        // frame.
        paint.setAlpha(255);
        // A 110 by 110 view gives a half-size of 55 and a radius of about 32.4.
        canvas.drawArc(new RectF(-originX / 1.7f, -originY / 1.7f, originX / 1.7f, originY
                / 1.7f), 0, 270, true, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(originX, originY);
        canvas.rotate(secondRotation);
        paint.setAlpha(255);
        // At rest the first pie leaves 270 to 360 degrees empty and this one 0 to 90, so together
        // they fill a disk. At +45 and -45 both gaps cover -45 to 45, opening a 90-degree mouth
        // toward the dot.
        canvas.drawArc(new RectF(-originX / 1.7f, -originY / 1.7f, originX / 1.7f, originY
                / 1.7f), 90, 270, true, paint);
        canvas.restore();
    }

    public final void drawCenter(Canvas canvas, Paint paint) {
        // draw center
        float smallCircle =  getWidth()/ 11;
        // The dot stays at half height, so only its x position and alpha change between frames.
        paint.setAlpha(alpha);
        // The dot's own size stays fixed at width / 11.
        canvas.drawCircle(dotX,getHeight() / 2, smallCircle, paint);
    }
}

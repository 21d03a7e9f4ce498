/*
 * Pulses a TextView's glow with an endlessly reversing ValueAnimator whose every value becomes the
 * shadow radius. The constructor builds and starts it at once, and stopGlowing is the only way to
 * end it.
 */
package Utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

/**
 * Makes a TextView glow: its shadow radius runs back and forth between minGlowRadius and
 * maxGlowRadius, starting at startGlowRadius, until stopGlowing. A higher speed gives a faster
 * pulse. With setTextColor, the text takes textColor too.
 */
public class GlowingText {

    private final ValueAnimator animator;

    public GlowingText(Activity activity, Context context, final TextView view, float minGlowRadius,
                       float maxGlowRadius, float startGlowRadius, final int glowColor, int speed,
                       boolean setTextColor, int textColor) {
        if (setTextColor) {
            view.setTextColor(textColor);
        }
        animator = ValueAnimator.ofFloat(minGlowRadius, maxGlowRadius);
        // For example, radii 3 to 22 at speed 2 take 475 ms each way.
        animator.setDuration((long) ((maxGlowRadius - minGlowRadius) / Math.max(speed, 1) * 50));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Zero offsets keep the shadow centred, so it spreads evenly round every letter.
                view.setShadowLayer((Float) animation.getAnimatedValue(), 0, 0, glowColor);
            }
        });
        // For example, radii 3 to 22 with a start of 12.5 give 0.5, so the first pulse begins
        // halfway up.
        final float startFraction = (startGlowRadius - minGlowRadius) / (maxGlowRadius - minGlowRadius);
        // Started on the UI thread, so the update callbacks that change the view run there as
        // well.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animator.setCurrentFraction(startFraction);
                animator.start();
            }
        });
    }

    public void stopGlowing() {
        // Cancelling leaves the shadow at the radius it last reached; nothing here clears it.
        animator.cancel();
    }
}

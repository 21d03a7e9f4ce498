/*
 * Fades a wrapped TextView's characters in or out, each at its own random moment, by giving every
 * character a colour span with its own alpha. A ValueAnimator sweeps an offset between 0 and 2,
 * and the update listener adds that offset to each character's base alpha in [-1, 0) before
 * resetSpannableString rebuilds the spans from the view's current text and colour. Text must be
 * set through this class so that the base alphas are resized to the new length before the next
 * rebuild. The end listener runs the callback after every completed run, whether showing or
 * hiding.
 */
package Utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SecretTextView {

    private TextView textView;
    private boolean mIsVisible;

    private OnShowingAnimationEndListener onShowingAnimationEndListener;

    private SpannableString mSpannableString;
    private double[] mAlphas;
    private boolean mIsTextResetting = false;

    private ValueAnimator animator;
    private int mDuration = 2500;

    public SecretTextView(TextView textView, int duration) {
        this.textView = textView;
        this.mDuration = duration;
        init();

        resetIfNeeded();
    }

    private void init() {
        mIsVisible = false;
        // The span of 2 lets every base alpha in [-1, 0) travel through the whole 0 to 1 range: at
        // offset 0 all characters are transparent, and at offset 2 all are opaque.
        animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(listener);
        animator.setDuration(mDuration);
        animator.addListener(animatorListener);
    }

    private ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            // When hiding, the raw value still rises from 0 to 2, so the offset is reversed to
            // fall from 2 to 0.
            double alphaOffset = mIsVisible ? value : (2 - value);
            resetSpannableString(alphaOffset);
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (onShowingAnimationEndListener != null) {
                onShowingAnimationEndListener.onShowingAnimationEnd();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };


    public void toggle() {
        if (mIsVisible) {
            hide();
        } else {

            show();
        }
    }

    public void show() {
        mIsVisible = true;
        animator.start();
    }

    public void hide() {
        mIsVisible = false;
        animator.start();
    }

    public void setIsVisible(boolean visible) {

        mIsVisible = visible;

        // Jumps straight to the final state without animating.
        resetSpannableString(visible ? 2 : 0);
    }

    public void setOnShowingAnimationEndListener(OnShowingAnimationEndListener listener) {
        this.onShowingAnimationEndListener = listener;
    }

    public boolean getIsVisible() {
        return mIsVisible;
    }

    private void resetSpannableString(double delta) {
        mIsTextResetting = true;

        // Rebuilding from plain text drops the old spans, and the text may be no longer than
        // mAlphas or the loop overruns it.
        mSpannableString = new SpannableString(textView.getText().toString());

        int color = textView.getCurrentTextColor();
        for (int i = 0; i < mSpannableString.length(); i++) {

            // For example, a base alpha of -0.5 with a delta of 1.0 gives 0.5, which clamp turns
            // into 127, so the character is half visible.
            mSpannableString.setSpan(
                    new ForegroundColorSpan(Color.argb(clamp(mAlphas[i] + delta), Color.red(color), Color.green(color), Color.blue(color))),
                    i,
                    i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(mSpannableString);
        textView.invalidate();

        mIsTextResetting = false;
    }

    private void resetAlphas(int length) {
        mAlphas = new double[length];
        for (int i = 0; i < mAlphas.length; i++) {
            //from -1 to 0.0
            mAlphas[i] = Math.random() - 1.0;
        }
    }

    private void resetIfNeeded() {
        // Skips resizing while a span rebuild is in progress.
        if (mIsTextResetting) return;

        resetAlphas(textView.getText().toString().length());
        resetSpannableString(mIsVisible ? 2 : 0);
    }

    public void setText(String text) {
        textView.setText(text);
        resetIfNeeded();
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        textView.setText(text, type);
        resetIfNeeded();
    }

    private int clamp(double value) {
        value = Math.max(value, 0);
        value = Math.min(value, 1);
        // Values are clamped to 0..1 first, so the cast always yields 0..255.
        return (int) (255 * value);
    }

    public void setmDuration(int duration) {
        this.mDuration = duration;
        // The new duration applies from the next start.
        this.animator.setDuration(duration);
    }

    public static interface OnShowingAnimationEndListener {
        public void onShowingAnimationEnd();
    }
}

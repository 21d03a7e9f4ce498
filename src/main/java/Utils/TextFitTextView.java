/*
 * Shrinks one line of text a pixel at a time from the size it was created with until it fits the
 * width; each layout restarts from that size, so shorter text grows back.
 */
package Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, down to a third of its size, until the text fits its
 * width.
 */
public class TextFitTextView extends TextView {

    private float fullSize;

    public TextFitTextView(Context context) {
        this(context, null);
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept as the starting point of every fit, so shrinking never builds on an earlier shrink.
        fullSize = getTextSize();
        setSingleLine(true);
    }

    /** A new text is fitted again, even where the view keeps its size. */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float size = fullSize;
        getPaint().setTextSize(size);
        // For example, from 30 px the size falls while the text is too wide but stops at 10 px;
        // before the view has a width the loop is skipped.
        while (width > 0 && size > fullSize / 3 && getPaint().measureText(getText().toString()) > width) {
            size--;
            getPaint().setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

/*
 * Supplies a ViewPager subclass whose two constructors only pass their arguments to the parent, so
 * it behaves exactly like the support pager.
 */
package Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The job tabs' pager. It adds nothing to the support ViewPager; layouts name it in its place.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

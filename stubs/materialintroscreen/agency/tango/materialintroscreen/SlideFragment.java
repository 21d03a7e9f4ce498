// Stand-in for an intro-slides library that no registry here serves: one slide of
// MaterialIntroActivity. The slide gives its colours (colour resource ids) and whether the user
// may move on from it.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

/**
 * Abstract here; the library's slide gives defaults, and canMoveFurther() returns true.
 */
public abstract class SlideFragment extends Fragment {

    public abstract int backgroundColor();

    public abstract int buttonsColor();

    public abstract boolean canMoveFurther();

    /** Shown when canMoveFurther() refuses. */
    public abstract String cantMoveFurtherErrorMessage();
}

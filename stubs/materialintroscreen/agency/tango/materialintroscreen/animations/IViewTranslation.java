// Stand-in for an intro-slides library that no registry here serves: how a view follows the
// progress of a slide change.
package agency.tango.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {
    /** percentage runs from 0 to 1 as the slide change goes on. */
    void translate(View view, float percentage);
}

// Stand-in for an intro-slides library that no registry here serves: a small working replacement.
// The slides sit in a pager over a bar with BACK and NEXT; NEXT, or a swipe forward, is refused
// with the slide's cantMoveFurtherErrorMessage() while its canMoveFurther() is false, and NEXT on
// the last slide calls onFinish() and ends the activity. Its views are built in code, since a
// stand-in carries no resources.
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import agency.tango.materialintroscreen.animations.IViewTranslation;

public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<>();
    private final TranslationWrapper backButtonTranslation = new TranslationWrapper();
    private boolean alphaExit;
    private int shown;
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Button back, next;
    private LinearLayout root;

    /** Moves a view as the user goes from the first slide to the second. */
    public static class TranslationWrapper {
        private IViewTranslation enter;

        /**
         * Only the enter translation exists here; the library's wrapper also takes default and
         * exit translations.
         */
        public void setEnterTranslation(IViewTranslation enter) {
            this.enter = enter;
        }
    }

    /**
     * The subclass adds its slides again on every create, so saved slide fragments are not
     * restored beside them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        back = new Button(this);
        back.setText("BACK");
        next = new Button(this);
        next.setText("NEXT");
        bar.addView(back, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(next, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar);
        setContentView(root);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                float progress = position == 0 ? offset : 1;
                back.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
                if (backButtonTranslation.enter != null) {
                    backButtonTranslation.enter.translate(back, progress);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position > shown && !slides.get(shown).canMoveFurther()) {
                    refuse(slides.get(shown));
                    pager.setCurrentItem(shown);
                    return;
                }
                shown = position;
                colour();
            }
        });
        back.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(shown - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideFragment slide = slides.get(shown);
                if (!slide.canMoveFurther()) {
                    refuse(slide);
                } else if (shown < slides.size() - 1) {
                    pager.setCurrentItem(shown + 1);
                } else {
                    onFinish();
                    finish();
                    if (alphaExit) {
                        overridePendingTransition(0, android.R.anim.fade_out);
                    }
                }
            }
        });
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        colour();
    }

    /** With this on, the screen fades out as the last slide is left. */
    public void enableLastSlideAlphaExitTransition(boolean enable) {
        alphaExit = enable;
    }

    public TranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslation;
    }

    /** Called once the user moves on from the last slide, before the activity ends. */
    public void onFinish() {
    }

    private void refuse(SlideFragment slide) {
        Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void colour() {
        SlideFragment slide = slides.get(shown);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        int buttons = ContextCompat.getColor(this, slide.buttonsColor());
        back.setTextColor(buttons);
        next.setTextColor(buttons);
        next.setText(shown == slides.size() - 1 ? "DONE" : "NEXT");
    }
}

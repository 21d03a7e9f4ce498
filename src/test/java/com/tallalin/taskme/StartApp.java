/*
 * Drives one cold start of the app in Robolectric and dumps the first screen after the splash as
 * text and as a PNG, with the local backend process running the whole time. The splash is set up,
 * and the main looper is stepped until the app records a started activity. That activity is then
 * built by hand from the recorded intent, laid out at a fixed size, walked for texts and drawn.
 */
package com.tallalin.taskme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallalin.taskme.Activity.HomeActivity.SplashActivity;
import com.tallalin.taskme.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command, not a test (surefire skips it unless asked):
 * {@code mvn -B test -Dtest=StartApp}. Robolectric is the app's host here: it starts the backend
 * stand-in, launches SplashActivity, lets the main looper run until the app opens its next
 * screen, then prints that screen's class and visible texts and writes its picture to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        // The finally block destroys the backend process even when the launch, layout or file
        // write throws.
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = null;
            // Steps looper time in 100 ms slices for up to 30 s of wall time, because
            // getNextStartedActivity stays null until the splash starts another screen. If nothing
            // starts in time, next is still null and the lookup below throws.
            for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
            }
            // Robolectric only records the intent, so the named class is built here with that same
            // intent, which keeps its extras.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Two seconds of looper time let the new screen's posted work settle before it is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            System.out.println("Screen: " + screen.getClass().getName());
            View root = screen.getWindow().getDecorView();
            // An exact 720 by 1280 measure and layout give every view a size and position, which
            // both the text walk and the drawing depend on.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            printTexts(root);
            Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        } finally {
            BackendStub.stop();
        }
    }

    /**
     * Walks the tree depth first and prints a TextView's text only when it is shown, non-empty and
     * its left edge lies within 0..719 of the window. For example, a page laid out at x = 720 to
     * the right of the visible one is skipped. A TextView that fails these checks is not descended
     * into.
     */
    private static void printTexts(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view instanceof TextView && view.isShown() && at[0] >= 0 && at[0] < 720
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks two AndroidOp helpers under Robolectric. getPathFromUri is tested against a provider
 * registered for the authority "images" whose cursor has no rows. flash is tested by stepping the
 * main looper one animation frame at a time on a paused Choreographer. The provider's static
 * cursor is also used by ImageOpTest, so each test sets it before the call that queries it.
 */
package com.zennorix.mobileprinter.Utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidOpTest {

    // A media provider that answers every query with the cursor the test sets
    public static class CursorProvider extends ContentProvider {
        /**
         * This field is static so a test can set it before the query runs. The code under test
         * receives this same object, which lets the test check afterwards that the cursor was
         * closed.
         */
        static MatrixCursor cursor;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same cursor, whatever the uri, projection or selection. It is
         * null until a test sets it.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return cursor; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void pathOfAUriWithNoRowIsNullAndItsCursorClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The authority "images" is the host of the content uri queried below, so that query
        // reaches this provider.
        Robolectric.setupContentProvider(CursorProvider.class, "images");
        // The cursor has the DATA column but no rows. The expected path is therefore null, and the
        // helper must still close the cursor.
        CursorProvider.cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        assertNull(AndroidOp.getPathFromUri(activity, Uri.parse("content://images/1")));
        assertTrue(CursorProvider.cursor.isClosed());
    }

    @Test
    public void flashFadesOutInSightThenHidesTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);
        activity.setContentView(image);
        ShadowChoreographer.setPaused(true); // one animation frame each frame delay the clock moves on
        AndroidOp.flash(image);
        // The final check needs 200 frame delays to cover the whole flash. At frame 60 the image
        // must still be visible and only partly transparent, so the fade cannot be instant.
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            if (frame == 60) {
                assertEquals(View.VISIBLE, image.getVisibility());
                // The alpha is passed as the failure message, so a failing run shows the value
                // that was reached.
                assertTrue(String.valueOf(image.getAlpha()), image.getAlpha() > 0 && image.getAlpha() < 1);
            }
        }
        assertEquals(View.GONE, image.getVisibility());
    }
}

/*
 * Checks ImageOp under Robolectric. getImageSize reads a real PNG through the content resolver and
 * takes the orientation from the provider shared with AndroidOpTest. resize is checked on a square
 * bitmap.
 */
package com.zennorix.mobileprinter.Utils;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageOpTest {

    @Test
    public void imageSizeTurnsWithTheOrientationAndClosesItsCursor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reuses AndroidOpTest's provider under "images", so the orientation query on the uri gets
        // the one-row cursor set next.
        Robolectric.setupContentProvider(AndroidOpTest.CursorProvider.class, "images");
        AndroidOpTest.CursorProvider.cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.ORIENTATION});
        // With an orientation of 90 degrees, the 40 by 20 PNG is expected back as {20, 40}, with
        // width and height swapped.
        AndroidOpTest.CursorProvider.cursor.addRow(new Object[]{90});
        Uri uri = Uri.parse("content://images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Opening the uri as a stream yields these PNG bytes, while queries on the same uri still
        // go to the registered provider.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        assertArrayEquals(new int[]{20, 40}, ImageOp.getImageSize(activity, uri));
        assertTrue(AndroidOpTest.CursorProvider.cursor.isClosed());
    }

    @Test
    public void resizesASquareBitmapToTheMaxDimension() {
        // A 400 by 400 bitmap limited to 300 on a side is expected to come out 300 by 300, keeping
        // its 1:1 shape.
        Bitmap resized = ImageOp.resize(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 300);
        assertEquals(300, resized.getWidth());
        assertEquals(300, resized.getHeight());
    }
}

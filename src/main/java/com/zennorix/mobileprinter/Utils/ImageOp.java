package com.zennorix.mobileprinter.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * A class of image related methods.
 */
public class ImageOp {

    /**
     * Default longest side, in pixels, used by the Standard variants.
     */
    public static final int DIMEN_MAX_BITMAP = 300;

    /**
     * Save a bitmap as a file.
     *
     * @param bitmap
     * @param filePath
     * @return true, if saved successfully. false, otherwise.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        // Always writes PNG, which is lossless, so the quality of 100 has no effect. An existing
        // file at filePath is overwritten.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return true;
        } catch (Exception e) {
            LogCustom.e(e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Get image size (width and height) of a image uri.
     *
     * @param context
     * @param uri
     * @return an array[2] which [0] is width, [1] is height. null if error occurs.
     */
    public static int[] getImageSize(Context context, Uri uri) {
        if (JavaOp.ifNullThenLog(uri, context))
            return null;
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated even for very large images.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int width, height;
            int orientation = getOrientation(context, uri);
            if (orientation == 90 || orientation == 270) {
                width = options.outHeight;
                height = options.outWidth;
            } else {
                width = options.outWidth;
                height = options.outHeight;
            }
            return new int[]{width, height};
        } catch (Throwable e) {
            LogCustom.e(e);
        }
        return null;
    }

    /**
     * Equivalent to {@link #convert(Uri, int, Context)} with max dimen set to default value.
     */
    public static String convert(Uri uri, Context context) {
        return convert(uri, DIMEN_MAX_BITMAP, context);
    }

    /**
     * Get the base64 string of image from uri.
     *
     * @param maxDimen If the width or height of image exceed this max dimen, it will be sampled down.
     * @return the base 64 string.
     */
    public static String convert(Uri uri, int maxDimen, Context context) {
        return convert(convert(context, uri, maxDimen));
    }

    /**
     * Equivalent to {@link #convert(Context, Uri, int)} with max dimen set to default value.
     */
    public static Bitmap convertStandard(Context context, Uri uri) {
        return convert(context, uri, DIMEN_MAX_BITMAP);
    }

    /**
     * Get the Bitmap of image from Uri.
     */
    public static Bitmap convert(Context context, Uri uri, int maxDimen) {
        if (JavaOp.ifNullThenLog(uri, context))
            return null;
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int width, height;
            int orientation = getOrientation(context, uri);
            if (orientation == 90 || orientation == 270) {
                width = options.outHeight;
                height = options.outWidth;
            } else {
                width = options.outWidth;
                height = options.outHeight;
            }

            // The first stream was consumed by the bounds pass and cannot be rewound, so a second
            // stream is opened for the pixel decode.
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = null;
            // Sampling image if it exceed max size
            if (maxDimen > 0 && (width > maxDimen || height > maxDimen)) {
                // Example: 1000x600 with maxDimen 300 gives scale max(3.33, 2) = 3.33, which
                // truncates to an inSampleSize of 3. The decoder only samples by powers of two, so
                // it uses 2 and yields 500x300. The result can therefore still exceed maxDimen.
                float scale = Math.max((float) width / (float) maxDimen, (float) height / (float) maxDimen);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = (int) scale;
                bitmap = BitmapFactory.decodeStream(input, null, bmOptions);
            } else {
                bitmap = BitmapFactory.decodeStream(input);
            }
            input.close();

            // -1 (unknown) and 0 both skip rotation. Rotating after sampling means the matrix
            // works on the smaller bitmap.
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);// rotating
                // bitmap
            }
            return bitmap;
        } catch (Throwable e) {
            LogCustom.e(e);
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Get Bitmap from view.
     */
    public static Bitmap convert(View view) {
        if (JavaOp.ifNullThenLog(view)) {
            return null;
        } else
            return convert(view, view.getWidth(), view.getHeight());
    }

    /**
     * Get Bitmap from view with width and height.
     */
    public static Bitmap convert(View view, int width, int height) {
        LogCustom.i(width, "width");
        LogCustom.i(height, "height");
        if (JavaOp.ifNullThenLog(view) || JavaOp.ifTrueThenLog(width <= 0 || height <= 0, "width <= 0 || height <= 0"))
            return null;
        Bitmap bmpWithBorder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);
        Drawable bgDrawable = view.getBackground();
        // An ARGB_8888 bitmap starts fully transparent, so it is filled white when the view has no
        // background. The view is drawn afterwards so its content sits on top.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bmpWithBorder;
    }

    /**
     * Get the Base64String from imageView's Bitmap
     */
    public static String retrieveBase64String(ImageView imageView) {
        if (JavaOp.ifNullThenLog(imageView))
            return null;
        Bitmap bitmap = ImageOp.getBitmap(imageView);
        if (bitmap == null)
            return null;
        else
            return ImageOp.convert(bitmap);
    }

    /**
     * Get the equal to maxDimen size Base64String from imageView's Bitmap
     */
    public static String retrieveBase64String(ImageView imageView, int maxDimen) {
        if (JavaOp.ifNullThenLog(imageView))
            return null;
        Bitmap bitmap = ImageOp.getBitmap(imageView);
        if (bitmap == null)
            return null;
        else
            return ImageOp.convert(bitmap, maxDimen);
    }

    /**
     * Get Bitmap from ImageView.
     */
    public static Bitmap getBitmap(ImageView imageView) {
        if (JavaOp.ifNullThenLog(imageView))
            return null;
        // The drawable must be a BitmapDrawable or null; any other Drawable type throws
        // ClassCastException at this cast.
        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        if (bd == null)
            return null;
        else
            return bd.getBitmap();
    }

    /**
     * A method to get orientation of an image.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        if (photoUri.toString().contains("content:")) {
            Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor == null) {
                LogCustom.e("cursor is null.");
                return 0;
            }
            if (cursor.getCount() != 1) {
                cursor.close();
                return -1;
            }

            cursor.moveToFirst();
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        } else if (photoUri.toString().contains("file:")) { // image selected
            // from comm
            // file manager
            ExifInterface exif = null;
            int rotation = 0;
            try {
                exif = new ExifInterface(photoUri.getPath());
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
                // Only ROTATE_90 and ROTATE_270 map to a rotation; any other tag value, or a
                // missing tag, leaves 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;

                }
            } catch (IOException e) {
                LogCustom.e(e);
            }
            return rotation;
        }
        LogCustom.e("Error uri");
        return -1;
    }

    /**
     * Deep copy a bitmap.
     */
    public static Bitmap copy(Bitmap b) {
        if (JavaOp.ifNullThenLog(b)) {
            return null;
        }
        // A recycled bitmap has no pixel data left to copy.
        if (b.isRecycled()) {
            LogCustom.e("bitmap is already recycled.");
            return null;
        }
        // Passing true makes the copy mutable, and it keeps the source's config.
        return b.copy(b.getConfig(), true);
    }

    /**
     * Convert base 64 string to bitmap.
     *
     * @param data
     * @return the bitmap, or null if error.
     */
    public static Bitmap convert(String data) {
        if (JavaOp.isNullOrEmpty(data)) {
            return null;
        }
        // DEFAULT accepts input with or without line breaks. Strings from both the NO_WRAP and
        // DEFAULT encoders in this class decode here.
        byte[] b = Base64.decode(data, Base64.DEFAULT);
        if (JavaOp.isArrayNullOrEmpty(b)) {
            return null;
        }
        return convert(b);

    }

    public static Bitmap convert(byte[] b) {
        if (JavaOp.ifArrayNullOrEmptyThenLog(b)) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not an image format the platform can
        // decode.
        return BitmapFactory.decodeByteArray(b, 0, b.length);

    }

    /**
     * Equivalent to {@link #convert(Bitmap, int)} with default dimension (DIMEN_MAX_BITMAP).
     */
    public static String convertStandard(Bitmap bitmap) {
        return convert(bitmap, DIMEN_MAX_BITMAP);
    }

    /**
     * Get base64 string from a resized Bitmap.
     *
     * @return the base64 string, or null if error.
     */
    public static String convert(Bitmap b, int maxDimen) {
        if (JavaOp.ifNullThenLog(b))
            return null;
        if (maxDimen < 1) {
            LogCustom.e("maxDimen < 1 ");
        }
        b = resize(b, maxDimen);
        if (b == null)
            return null;
        return convert(b);
    }

    /**
     * Get base64 string from a Bitmap. Equivalent to {@link #convert(Bitmap, android.graphics.Bitmap.CompressFormat, int)} with format of Bitmap.CompressFormat.PNG and
     * quality = 100.
     */
    public static String convert(Bitmap b) {
        return ImageOp.convert(b, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Resize bitmap to a width and height of value.
     */
    public static Bitmap resize(Bitmap b, int width, int height) {
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(b, width, height, true);
        } catch (Throwable e) {
            LogCustom.e(e);
        }
        return newBitmap;
    }

    /**
     * Resize the bitmap to a certain maxDimen.
     *
     * @return The target bitmap. Notice this will return the same bitmap reference when given maxDimen < 1 or at least a dimension of image is equivalent to maxDimen.
     */
    public static Bitmap resize(Bitmap b, int maxDimen) {
        if (JavaOp.ifNullThenLog(b))
            return null;
        if (maxDimen < 1) {
            LogCustom.e("maxDimen < 1");
            return b;
        }
        float ratio = (float) b.getHeight() / (float) b.getWidth();
        int width, height;
        // A square bitmap gets maxDimen for both sides.
        if (ratio == 1) {
            if (b.getWidth() == maxDimen)
                return b;
            width = maxDimen;
            height = maxDimen;
        } else if (ratio > 1) { // Height > Width. Limit is in height.
            if (b.getHeight() == maxDimen)
                return b;
            // The int cast truncates, so the shorter side can come out one pixel under the exact
            // proportion.
            width = (int) ((float) maxDimen / ratio);
            height = maxDimen;
        } else {
            if (b.getWidth() == maxDimen)
                return b;
            width = maxDimen;
            height = (int) ((float) maxDimen * ratio);
        }
        return resize(b, width, height);
    }

    /**
     * Resize the bitmap to a certain maxDimen.Equivalent to {@link #resize(Bitmap, int)} with default size (DIMEN_MAX_BITMAP).
     *
     * @return The target bitmap. Notice this will return the same bitmap reference when given maxDimen < 1 or at least a dimension of image is equivalent to maxDimen.
     */
    public static Bitmap resizeStandard(Bitmap b) {
        return resize(b, DIMEN_MAX_BITMAP);
    }

    /**
     * Equivalent to {@link #load(ImageView, ImageOp.OnImageLoadedListener, String, int)} with default dimension (DIMEN_MAX_BITMAP).
     */
    public static void loadStardard(final ImageView imageView, final ImageOp.OnImageLoadedListener listener, final String data) {
        ImageOp.load(imageView, listener, data, DIMEN_MAX_BITMAP);
    }

    /**
     * Equivalent to {@link #load(ImageView, ImageOp.OnImageLoadedListener, String, int)} with no max dimension restriction.
     */
    public static void load(final ImageView imageView, final ImageOp.OnImageLoadedListener listener, final String data) {
        ImageOp.load(imageView, listener, data, -1);
    }

    /**
     * Convert a base64 string to a bitmap on an ImageView as a background thread, with a OnImageLoadedListener to listen on image loaded event.
     *
     * @param imageView
     * @param listener  The listener on image loaded.
     * @param maxDimen  The max dimension to be limited. if exceed, sampling will be done. Pass 0 or negative value for no restriction.
     */
    public static void load(final ImageView imageView, final ImageOp.OnImageLoadedListener listener, final String base64String, final int maxDimen) {
        if (JavaOp.ifNullOrEmptyThenLog(imageView, base64String))
            return;
        Runnable r = new Runnable() {
            public void run() {
                LogCustom.i(base64String, "base64String");
                Bitmap bitmap = ImageOp.convert(base64String);
                LogCustom.i(bitmap == null, "bitmap is null");
                if (bitmap == null) {
                    return;
                }

                // If the width and height exceed max dimension, sampling the bitmap.
                if (maxDimen > 0 && (bitmap.getWidth() > maxDimen || bitmap.getHeight() > maxDimen)) {
                    // Only bitmaps larger than maxDimen are resized here, so small images keep
                    // their size. The Bitmap overload of load scales them up instead.
                    bitmap = ImageOp.resize(bitmap, maxDimen);
                }
                LogCustom.i();
                ImageOp.setBitmapOnMainThread(imageView, listener, bitmap);
            }
        };
        // The Runnable never touches the view directly; the ImageView is only set through
        // setBitmapOnMainThread.
        AndroidOp.runInBackground(imageView.getContext(), r);
    }

    /**
     * Equivalent to {@link #load(ImageView, ImageOp.OnImageLoadedListener, Bitmap, int)} with default dimension (DIMEN_MAX_BITMAP).
     */
    public static void loadStandard(final ImageView imageView, final ImageOp.OnImageLoadedListener listener, Bitmap b) {
        if (JavaOp.ifNullThenLog(imageView, b))
            return;
        Runnable r = new Runnable() {
            public void run() {
                Bitmap tempBitmap = ImageOp.resizeStandard(b);
                if (tempBitmap != null) {
                    ImageOp.setBitmapOnMainThread(imageView, listener, tempBitmap);
                }
            }
        };
        AsyncTask.execute(r);
    }

    /**
     * Load a resized bitmap on an existing ImageView as a background thread, with a OnImageLoadedListener to listen on image loaded event.
     *
     * @param imageView
     * @param listener  The listener on image loaded.
     * @param maxDimen  The max dimension to be limited. if exceed, sampling will be done. Pass 0 or negative value for no restriction.
     */
    public static void load(final ImageView imageView, final ImageOp.OnImageLoadedListener listener, Bitmap b, int maxDimen) {
        if (JavaOp.ifNullThenLog(imageView, b))
            return;
        Runnable r = new Runnable() {
            public void run() {
                Bitmap tempBitmap = ImageOp.resize(b, maxDimen);
                if (tempBitmap != null) {
                    ImageOp.setBitmapOnMainThread(imageView, listener, tempBitmap);
                }
            }
        };
        AsyncTask.execute(r);
    }

    /**
     * Call {@link ImageOp.OnImageLoadedListener#onImageLoaded()} and set the bitmap after image loaded as a main thread.
     */
    static void setBitmapOnMainThread(final ImageView imageView, final ImageOp.OnImageLoadedListener listener, final Bitmap b) {
        LogCustom.i();
        if (JavaOp.ifNullThenLog(imageView, b)) {
            return;
        }
        Runnable r = new Runnable() {
            public void run() {
                LogCustom.i();
                imageView.setImageBitmap(b);
                if (listener != null)
                    listener.onImageLoaded();
            }
        };
        AndroidOp.runOnMainThread(imageView.getContext(), r);
    }

    public interface OnImageLoadedListener {
        /**
         * Will be called and run in UI thread after image is set.
         */
        public void onImageLoaded();
    }

    /**
     * Get base64 string (without line wraps) from a Bitmap with the given format and quality.
     */
    public static String convert(Bitmap b, Bitmap.CompressFormat format, int quality) {
        if (JavaOp.isNull(b))
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(format, quality, baos);
        byte[] byteArray = baos.toByteArray();
        Log.i("image byte size", "byte size:" + byteArray.length);
        if (JavaOp.isNull(byteArray))
            return null;
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Get base64 string (default Base64 flags) from a Bitmap with the given format and quality.
     */
    public static String convertDefault(Bitmap b, Bitmap.CompressFormat format, int quality) {
        if (JavaOp.isNull(b))
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(format, quality, baos);
        byte[] byteArray = baos.toByteArray();
        if (JavaOp.isNull(byteArray))
            return null;
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Equivalent to {@link #toBitmap(Context, Uri, int)} with default dimension (DIMEN_MAX_BITMAP).
     */
    public static Bitmap toBitmapStandard(Context context, Uri source) {
        return ImageOp.toBitmap(context, source, DIMEN_MAX_BITMAP);
    }

    /**
     * Equivalent to {@link #toBitmapStandard(Context, Uri)} with the source parsed as Uri.
     */
    public static Bitmap toBitmapStandard(Context context, String source) {
        if (JavaOp.ifNullOrEmptyThenLog(source))
            return null;
        return toBitmapStandard(context, Uri.parse(source));
    }

    /**
     * Load a Bitmap from a Uri with Glide. Pass 0 or negative size for original size.
     */
    public static Bitmap toBitmap(Context context, Uri source, int requiredSize) {
        if (JavaOp.ifNullThenLog(source, context))
            return null;
        if (requiredSize <= 0)
            requiredSize = Target.SIZE_ORIGINAL;
        try {
            Future<Bitmap> bitmapFuture = Glide.with(context).load(source).asBitmap().into(requiredSize, requiredSize);
            return bitmapFuture.get();
        } catch (Throwable e) {
            LogCustom.e(e);
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
        return null;
    }


    /**
     * Load a Bitmap from a uri string with Glide. Pass 0 or negative size for original size.
     */
    public static Bitmap toBitmap(Context context, String source, int requiredSize) {
        if (JavaOp.ifNullOrEmptyThenLog(source, context))
            return null;
        if (requiredSize <= 0)
            requiredSize = Target.SIZE_ORIGINAL;
        try {
            Future<Bitmap> bitmapFuture = Glide.with(context).load(Uri.parse(source)).asBitmap().into(requiredSize, requiredSize);
            return bitmapFuture.get();
        } catch (Throwable e) {
            LogCustom.e(e);
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Equivalent to {@link #toBase64String(Context, Uri, int)} with default dimension (DIMEN_MAX_BITMAP).
     */
    public static String toBase64StringStandard(Context context, String source) {
        if (JavaOp.ifNullOrEmptyThenLog(source))
            return null;
        return toBase64String(context, Uri.parse(source), DIMEN_MAX_BITMAP);
    }

    /**
     * Equivalent to {@link #toBase64String(Context, Uri, int)} with default dimension (DIMEN_MAX_BITMAP).
     */
    public static String toBase64StringStandard(Context context, Uri source) {
        return toBase64String(context, source, DIMEN_MAX_BITMAP);
    }

    /**
     * Get base64 string of the image at a uri string.
     */
    public static String toBase64String(Context context, String source, int maxDimen) {
        if (JavaOp.ifNullOrEmptyThenLog(source))
            return null;
        return toBase64String(toBitmap(context, Uri.parse(source), maxDimen));
    }

    /**
     * Get base64 string of the image at a Uri.
     */
    public static String toBase64String(Context context, Uri source, int maxDimen) {
        return toBase64String(toBitmap(context, source, maxDimen));
    }

    /**
     * Get base64 string of a Bitmap as PNG with quality 100.
     */
    public static String toBase64String(Bitmap source) {
        return toBase64String(source, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * An empty byte array from compress is treated as failure and gives null.
     */
    static String toBase64String(Bitmap b, Bitmap.CompressFormat format, int quality) {
        if (JavaOp.ifNullThenLog(b)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(format, quality, baos);
        byte[] byteArray = baos.toByteArray();
        if (JavaOp.isArrayNullOrEmpty(byteArray)) {
            return null;
        }
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

}

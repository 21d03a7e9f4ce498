package com.zennorix.mobileprinter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.print.sdk.PrinterInstance;
import com.zennorix.mobileprinter.Utils.JavaOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.zennorix.mobileprinter.Utils.StringOp;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides methods that make it easier when we connect to the printer with connection type {@link ConnectionType#BLUETOOTH}
 */
public class MobilePrinter {

    /**
     * Local broadcast sent when the printer has been connected.
     */
    public static final String RECEIVER_ON_CONNECTED = "com.zennorix.mobileprinter.MobilePrinter.RECEIVER_ON_CONNECTED";

    public static final int MAX_MARGIN = 44;
    static final int MAX_WIDTH = 384;
    final Context mContext;
    ConnectionType mConnectionType;
    PrinterInstance mPrinterInstance;
    IPrinterOpertion mIPrinterOpertion;
    boolean mIsPrinterInitialized, mIsUsingPreviousSettings;

    /**
     * This pattern can get correct string arrangement for Latin alphabet only
     */
    final static String PATTERN_CORRECT_STRING_ARRANGEMENT_0 = "(.{0,%d}\\b\\W?)";

    final static String PATTERN_CORRECT_STRING_ARRANGEMENT_1 = "(.{0,%d}\\b)";
    ProgressDialog mProgressDialog;
    int mFontSize;

    public MobilePrinter(Context context, boolean isUsingPreviousSettings) {
        mIsUsingPreviousSettings = isUsingPreviousSettings;
        mContext = context;
        mConnectionType = ConnectionType.BLUETOOTH;
        connect(isUsingPreviousSettings);
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) { // Bluetooth device is selected
                    showProgressDialog();
                    // open() runs off the main thread. Its result comes back through mHandler,
                    // which also dismisses the dialog.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mIPrinterOpertion.open(data);
                        }
                    }).start();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) { // Bluetooth is enabled
                    if (mIsUsingPreviousSettings) {
                        // If auto-connecting fails in any way, it falls back to letting the user
                        // pick a device.
                        try {
                            mIPrinterOpertion.btAutoConn(mContext);
                        } catch (Throwable e) {
                            dismissDialog();
                            mIPrinterOpertion.chooseDevice();
                        }
                    } else
                        mIPrinterOpertion.chooseDevice();

                } else
                    Toast.makeText(mContext, R.string.msgBlueToothUnavailable, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void connect(boolean isUsingPreviousSettings) {
        LogCustom.i(isUsingPreviousSettings, " isUsingPreviousSettings");
        // Each call replaces the previous operation object; the old one is not closed here.
        mIPrinterOpertion = new BluetoothOperation(mContext, mHandler);
        if (isUsingPreviousSettings) {
            showProgressDialog();
            try {
                mIPrinterOpertion.btAutoConn(mContext);
            } catch (Throwable e) {
                dismissDialog();
                mIPrinterOpertion.chooseDevice();
            }
        } else
            mIPrinterOpertion.chooseDevice();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so
     * MobilePrinter must be created on a thread that has one. As a field initializer it is set
     * before the constructor body runs, so connect() in the constructor already sees it.
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            boolean showMsg = true;
            int resId = 0;
            switch (msg.what) {
                case 101: // connected
                    // mPrinterInstance is set only here, and isConnected() depends on it.
                    mPrinterInstance = mIPrinterOpertion.getPrinter();
                    resId = R.string.msgConnected;
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(RECEIVER_ON_CONNECTED));
                    break;

                case 102: // failed to connect
                    // With the Bluetooth adapter off, device selection starts again and the
                    // failure toast is not shown.
                    if (mIPrinterOpertion != null && mIPrinterOpertion instanceof BluetoothOperation) {
                        BluetoothOperation operation = (BluetoothOperation) mIPrinterOpertion;
                        if (operation != null && operation.getAdapter() != null) {
                            boolean isEnabled = operation.getAdapter().isEnabled();
                            if (!isEnabled) {
                                mIPrinterOpertion.chooseDevice();
                                showMsg = false;
                            }
                        }
                    }
                    resId = R.string.msgFailedToConnect;
                    break;

                case 103: // connection closed
                    resId = R.string.msgConnectionClosed;
                    break;

                default:
                    resId = R.string.msgInvalidConnectionAction;
                    break;
            }
            if (showMsg) {
                String msgStr = mContext.getString(resId);
                Toast.makeText(mContext, msgStr, Toast.LENGTH_SHORT).show();
            }
            // The progress dialog is closed for every message, failures included.
            dismissDialog();
        }
    };

    /**
     * To get correct arrangement for Latin alphabet only
     * This method needs further tests
     */
    public static List<String> getCorrectArrangedStringList(String text, int maxLen, int pm_spaceBefore, int pm_spaceAfter, boolean isRightAligned) {
        List<String> list = new ArrayList<>();
        // Null text gives one empty line with no padding, not an empty list.
        if (text == null) {
            list.add("");
            return list;
        }

        // An empty text, whose default maxLen is 0, gives no line, so its column is filled with blanks.
        while (!text.isEmpty()) {
            StringBuilder temp = new StringBuilder();
            // Pattern 0 is given maxLen - 1 because it may add one trailing non-word character.
            // For maxLen 32 it becomes "(.{0,31}\b\W?)", at most 32 characters, the same cap as
            // pattern 1 with 32.
            String extracted0 = StringOp.extractString(text, String.format(PATTERN_CORRECT_STRING_ARRANGEMENT_0, maxLen - 1));
            String extracted1 = StringOp.extractString(text, String.format(PATTERN_CORRECT_STRING_ARRANGEMENT_1, maxLen)); // At pattern_0, if there is no space before the margin behavior of the pattern_0 changes
            // On equal length the pattern 1 result is kept.
            String extracted = JavaOp.isNull(extracted0, extracted1) ? "" : (extracted0.length() > extracted1.length()) ? extracted0 : extracted1; // Select the pattern extracted more words
            if (extracted.isEmpty()) // A word or a run of symbols longer than maxLen is cut at maxLen
                extracted = text.substring(0, Math.min(maxLen, text.length()));
            if (JavaOp.isNullOrEmpty(extracted.trim()))
                break;
            for (int n = 0; n < pm_spaceBefore; n++)
                temp.append(" ");
            // Padding counts the trimmed length, so every line is maxLen wide. A piece of maxLen
            // characters gets no padding, because the loop runs zero times.
            if (isRightAligned) // Pad space to left
                for (int n = 0; n < maxLen - extracted.trim().length(); n++)
                    temp.append(" ");
            temp.append(extracted.trim());
            if (!isRightAligned) // Pad space to right
                for (int n = 0; n < maxLen - extracted.trim().length(); n++)
                    temp.append(" ");
            for (int n = 0; n < pm_spaceAfter; n++)
                temp.append(" ");
            list.add(temp.toString());

            // The rest of the text starts after the first occurrence of the extracted piece. A
            // blank piece has already ended the loop, so each pass makes the text shorter.
            text = text.substring(text.indexOf(extracted) + extracted.length()); // To consume the previous string extracted
        }
        return list;
    }

    /**
     * This method takes more time than using {@link #getCorrectArrangedStringList(String, int, int, int, boolean)}.
     * This method needs further tests
     */
    public String getCorrectArrangedString(String text) {
        if (JavaOp.isNullOrEmpty(text))
            return "";
        StringBuilder temp = new StringBuilder();
        // mFontSize indexes MAX_TEXT_NUM_NORMAL for sizes 0..2. Larger sizes set through setFont
        // keep the table's rule of 32 / (size + 1) characters a line, so size 3 gives 8.
        int maxLen = mFontSize < MAX_TEXT_NUM_NORMAL.length ? MAX_TEXT_NUM_NORMAL[mFontSize] : MAX_TEXT_NUM_NORMAL[0] / (mFontSize + 1);
        while (true) {
            String extracted0 = StringOp.extractString(text, String.format(PATTERN_CORRECT_STRING_ARRANGEMENT_0, maxLen - 1));
            String extracted1 = StringOp.extractString(text, String.format(PATTERN_CORRECT_STRING_ARRANGEMENT_1, maxLen));
            String extracted = JavaOp.isNull(extracted0, extracted1) ? "" : (extracted0.length() > extracted1.length()) ? extracted0 : extracted1; // Select the pattern extracted more words
            if (extracted.isEmpty()) // A word or a run of symbols longer than the line is cut at its width
                extracted = text.substring(0, Math.min(maxLen, text.length()));
            if (JavaOp.isNullOrEmpty(extracted.trim()))
                return temp.toString();

            // Lines are joined by a newline only between them, never at the end.
            if (temp.length() != 0)
                temp.append("\n");
            temp.append(extracted.trim());
            text = text.substring(text.indexOf(extracted) + extracted.length());
        }
    }

    /**
     * After this connection close, if you call {@code printText()} or other methods, auto reconnection may be performed
     */
    public void close() {
        // Closing only happens while connected; otherwise nothing is done.
        if (isConnected())
            mIPrinterOpertion.close();
    }

    public boolean isConnected() {
        return mPrinterInstance != null && mPrinterInstance.isConnected();
    }

    public PrinterInstance getPrinterInstance() {
        return mPrinterInstance;
    }

    /**
     * To align left by default,
     * {@link #getPrinterInstance()}{@code .setPrinter(13, 0);} to realign left or other method to change default aligning.
     * To align center, {@link #alignCenter(Align)}
     */
    public void printText(String text) {
        printText(text, true);
    }

    public void printText(String text, boolean isCorrectArrange) {
        if (JavaOp.ifNullOrEmptyThenLog(text) || alertIfPrinterNotConnected())
            return;
        if (isCorrectArrange)
            text = getCorrectArrangedString(text); // Arrange in order to make a correct return at some lines
        if (JavaOp.ifNullOrEmptyThenLog(text))
            return;
        // Initialization happens once, lazily. setFont() and initPrinter() can run it again.
        if (!mIsPrinterInitialized)
            initPrinter();
        mPrinterInstance.printText(text);
    }

    public void printText(int resId) {
        printText(mContext.getString(resId));
    }

    public void printText(int resId, boolean isCorrectArrange) {
        printText(mContext.getString(resId), isCorrectArrange);
    }

    public void printText(ArrangedText... args) {
        if (JavaOp.ifArrayNullOrEmptyThenLog(args) || alertIfPrinterNotConnected())
            return;
        int maxLineNum = args[0].getTexts().size();
        for (int n = 1; n < args.length; n++) {
            ArrangedText arrangedText = args[n];
            // A null column after the first stops the call before any row is printed.
            if (JavaOp.ifNullThenLog(arrangedText))
                return;
            int temp = arrangedText.getTexts().size();
            if (temp > maxLineNum) // Get line which has abundant lines
                maxLineNum = temp;
        }
        // Columns print side by side, row by row. A column that runs out of lines is filled with
        // blanks of its full width, so the columns after it stay lined up.
        for (int n = 0; n < maxLineNum; n++) {
            for (ArrangedText arrangedText : args) {
                if (n < arrangedText.getTexts().size())
                    printText(arrangedText.getTexts().get(n), false); // isCorrectArrange has already been executed
                else
                    printText(arrangedText.getEmptySpace(), false); // Fill the column with spaces when it has no more lines
            }
            newLine();
        }
    }

    /**
     * To go back to standard from enlarge
     */
    public void returnStandard() {
        if (alertIfPrinterNotConnected())
            return;
        mPrinterInstance.setPrinter(1, 2);
    }

    /**
     * Aligns center; the given align is not used.
     */
    public void alignCenter(Align align) {
        if (alertIfPrinterNotConnected())
            return;
        mPrinterInstance.setPrinter(13, Align.CENTER.value);
    }

    /**
     * Notice : If you want to make the printed words underline, you have to set it before {@link #printText(String)} or other method
     *
     * @param fontZoomIn  font size, also used as index into {@link #MAX_TEXT_NUM_NORMAL} up to 2
     * @param hw          font height and width setting
     * @param isBold
     * @param isUnderLine
     */
    public void setFont(int fontZoomIn, int hw, boolean isBold, boolean isUnderLine) {
        if (alertIfPrinterNotConnected())
            return;
        // initPrinter() sets mFontSize back to 0, so it has to run before mFontSize is assigned
        // below. Otherwise every font change would read as size 0.
        initPrinter();
        mPrinterInstance.setFont(hw, fontZoomIn, isBold ? 1 : 0, isUnderLine ? 1 : 0);
        mFontSize = fontZoomIn;
    }

    public void alignText(Align align) {
        if (alertIfPrinterNotConnected())
            return;
        mPrinterInstance.setPrinter(13, align.value);
    }

    /**
     * Add \n character
     */
    public void newLine() {
        if (alertIfPrinterNotConnected())
            return;
        mPrinterInstance.printText("\n");
    }

    /**
     * Add \n character
     *
     * @param num for number of times which add \n character
     */
    public void newLine(int num) {
        if (alertIfPrinterNotConnected())
            return;
        StringBuilder builder = new StringBuilder();
        // A num of 0 or less sends an empty string.
        for (int n = 0; n < num; n++)
            builder.append("\n");
        mPrinterInstance.printText(builder.toString());
    }

    public void initPrinter() {
        if (alertIfPrinterNotConnected())
            return;
        mPrinterInstance.init();
        mIsPrinterInitialized = true;
        mFontSize = 0;
    }

    /**
     * @param bitmap unpredictable problem happens if the size of the bitmap is too big (see {@value #MAX_WIDTH})
     * @param scale  0~~1.0
     * @param align  null is treated as Align.LEFT.
     */
    public void printImage(Bitmap bitmap, float scale, Align align) {
        if (JavaOp.ifNullThenLog(bitmap) || alertIfPrinterNotConnected())
            return;
        if (!mIsPrinterInitialized)
            initPrinter();
        bitmap = resizeBitmap(bitmap, scale);
        Log.i("qr bitmap 1", "bitmap1:" + bitmap);
        // A null align, LEFT, or scale 1 prints with no offset.
        if (scale == 1f || align == null || align == Align.LEFT)
            mPrinterInstance.printImage(bitmap);
        else {
            // The offset is the unused share of MAX_MARGIN. At scale 0.5, CENTER gets 44 * 0.5 / 2
            // = 11 and RIGHT gets 22.
            if (align == Align.CENTER)
                mPrinterInstance.printImage(bitmap, (int) ((MAX_MARGIN * (1 - scale) / 2)));
            else if (align == Align.RIGHT)
                mPrinterInstance.printImage(bitmap, (int) ((MAX_MARGIN * (1 - scale))));
        }
    }

    public void printImage(int resId, float scale, Align align) {
        printImage(BitmapFactory.decodeResource(mContext.getResources(), resId), scale, align);
    }

    void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        if (JavaOp.ifNullThenLog(bitmap))
            return null;
        // The float casts keep the ratio from being cut by integer division.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        // Width is scale times 380. Scale 0.5 gives 190; a 400x200 source (ratio 2) then gets
        // height 95. A width or height that comes out 0 makes createScaledBitmap throw
        // IllegalArgumentException.
        int resizeWidth = (int) (scale * (MAX_WIDTH - 4));
        int resizeHeight = (int) (resizeWidth / ratio);
        bitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, false);
        return bitmap;
    }

    void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.msgProgressConnecting));
        // The dialog is still stored but never shown for a finishing Activity, since showing a
        // window for it fails. dismissDialog() then skips it because isShowing() is false.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
            return;
        mProgressDialog.show();
    }

    /**
     * @return true if not connected
     */
    boolean alertIfPrinterNotConnected() {
        if (!isConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.msgPrinterNotConnected), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // The weights add up to 1.0, so grey stays within 0..255. Pure red (255) gives 76.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                // Alpha is forced to opaque, and equal R, G and B make the pixel grey.
                grey = alpha | (grey << 16) | (grey << 8) | grey; // Duplicate gray value to accomplish black-white pixels
                pixels[width * i + j] = grey;
            }
        }
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // extractThumbnail scales the image and crops it to fill 380x460.
        newBmp = ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
        return newBmp;
    }


    public static class ArrangedText {

        /**
         * By default, it won't right aligned. To let it be right-aligned, use {@link #ArrangedText(String, boolean, int, int, int)} instead.
         */
        private final String mText;

        /**
         * align right
         */
        private final boolean mIsAlignedRight;


        /**
         * If -1 is given, mMaxLen is the length of the text
         */
        private final int mMaxLen;
        private final int mSpaceAfter;
        private final int mSpaceBefore;

        /**
         * Lines arranged from the text
         */
        private final List<String> mTexts;

        public ArrangedText(String text, boolean isRightAligned, int maxLen, int spaceBefore, int spaceAfter) {
            super();
            mText = JavaOp.getEmptyStringIfNull(text);
            mIsAlignedRight = isRightAligned;
            // With -1 a null text (now "") gives mMaxLen 0.
            mMaxLen = (maxLen == -1) ? mText.length() : maxLen;
            mSpaceAfter = spaceAfter;
            mSpaceBefore = spaceBefore;
            // The raw text is passed, so null still yields the single empty line.
            mTexts = MobilePrinter.getCorrectArrangedStringList(text, mMaxLen, spaceBefore, spaceAfter, isRightAligned);
        }

        /**
         * Default will left aligned
         */
        public ArrangedText(String text, int maxLen, int space_before, int space_after) {
            this(text, false, maxLen, space_before, space_after);
        }

        /**
         * By default, the mMaxLen would be the length of {@code text}
         */
        public ArrangedText(String text, boolean isRightAligned, int space_before, int space_after) {
            this(text, isRightAligned, -1, space_before, space_after);
        }

        /**
         * <p>
         * Default will left aligned<br />
         * The mMaxLen would be the length of the {@code text}
         */
        public ArrangedText(String text, int space_before, int space_after) {
            this(text, false, -1, space_before, space_after);
        }

        public String getEmptySpace() {
            StringBuilder temp = new StringBuilder();
            // Blank width is mMaxLen + mSpaceBefore + mSpaceAfter. With maxLen 10, before 2 and
            // after 1 that is 13 spaces, the same as a padded line.
            for (int n = 0; n < mMaxLen + mSpaceBefore + mSpaceAfter; n++)
                temp.append(" ");
            return temp.toString();
        }

        public List<String> getTexts() {
            return mTexts;
        }
    }

    public enum Align {
        LEFT(0),
        RIGHT(2),
        CENTER(1);
        final int value;

        Align(int value) {
            this.value = value;
        }
    }

    public enum ConnectionType {
        BLUETOOTH(R.string.connectionTypeBlueTooth), WIFI(R.string.connectionTypeWiFi), USB(R.string.connectionTypeUSB);
        public final int resId;

        ConnectionType(int resId) {
            this.resId = resId;
        }
    }

    final static boolean IS_DEBUG = false;
    /**
     * Characters per line for font sizes 0, 1 and 2, indexed by mFontSize.
     */
    public final static int[] MAX_TEXT_NUM_NORMAL = {32
            , 16
            , 10
    };
}

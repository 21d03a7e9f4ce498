/*
 * Static helpers for Android screens cover text view formatting, thread dispatch, metadata and
 * resource lookups, and pressed-state colors. They also cover device, app and location queries,
 * visibility toggling, and expand, collapse and fade animations. Most methods start with JavaOp
 * null checks that log and return a default such as null, 0, -1 or false instead of throwing. The
 * camera path runs the String startCameraForResult overloads, which create the folder, into the
 * File overloads, then into getCaptureIntent, which builds the capture intent and its output Uri.
 * The caller gets that Uri back and matches the result by REQUEST_CODE_CAMERA, just as gallery
 * picks are matched by REQUEST_CODE_GALLERY. flash drives fade twice, posting the second call
 * shortly after the first.
 */
package com.zennorix.mobileprinter.Utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class AndroidOp {
    private static final double MIN_LOCATIONS_DISTANCE = 0.001;
    private static final int PADDING_ZOOMING_BOUND = 199;
    private static final String NAME_PACKAGE_PLAY_SERVICES = "com.google.android.gms";
    /**
     * Request codes passed to startActivityForResult by the camera and gallery launchers; the
     * receiving onActivityResult tells the two flows apart by comparing requestCode with these
     * values.
     */
    public static final int
            REQUEST_CODE_GALLERY = 7112,
    REQUEST_CODE_CAMERA = 3113;

    /**
     * Returns null when nothing exists at the path. The regex removes only the last dot and what
     * follows it, and only if at least one non-dot character follows: "archive.tar.gz" gives
     * "archive.tar", "README" stays "README", and "name." keeps its trailing dot.
     */
    public static String getFileNameWithoutExtension(String path){
        File f = new File(path);
        if (f.exists()){
            String name = f.getName(); /* text.txt */
            return name.replaceFirst("[.][^.]+$", ""); /* text.txt.exe -> text.txt */
        }
        return null;
    }
    /**
     * loadInBackground runs the query synchronously on the calling thread. If the resolver returns
     * no cursor, the raw Uri path is used instead. An empty cursor, or one without the DATA column,
     * gives null.
     */
    public static String getPathFromUri(Context context, Uri uri){
        // A true result means context or uri is null, so no query is made.
        if(JavaOp.ifNullThenLog(context, uri)) return null;
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();

        if(cursor == null){
            return uri.getPath();
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // moveToFirst is false on an empty cursor, and getColumnIndex gives -1 when the provider
        // has no DATA column; both cases yield null.
        String result = (column_index != -1 && cursor.moveToFirst()) ? cursor.getString(column_index) : null;
        // The cursor is closed on every path that opened one, before the result is returned.
        cursor.close();
        return result;
    }

    public static void makeTextViewsUnderlined(TextView ...tvs){
        if(JavaOp.ifArrayNullOrEmptyThenLog(tvs)){
            return;
        }
        for (TextView tv : tvs) {
            if(JavaOp.ifNullThenLog(tv)){
                continue;
            }
            // OR-ing the flag keeps any paint flags already set, such as strike-through, and only
            // adds the underline.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    // if value is null, set textView's text to null
    public static void setTextIfValueNotNull(TextView tv, Object value, String format){
        if(JavaOp.ifNullThenLog(tv)){
            return;
        }
        if(value == null){
            tv.setText(null);
            return;
        }
        // With a non-null value but a null or empty format, the text view is left as it was.
        if(JavaOp.ifNullOrEmptyThenLog(format)){
            return;
        }
        // Formats with the default locale: format "%.2f" with value 3.14159 gives "3.14" in an
        // English locale.
        tv.setText(String.format(format, value));
    }

    // the smaller of the two measured sizes, unless the height is zero
    public static int getViewSquareDimension(int measuredWidth, int measuredHeight){
        // MeasureSpec.getSize drops the mode bits, so the raw specs from onMeasure can be passed.
        // Width 400 and height 300 give 300; width 400 and height 0 give 400, since a zero height
        // means no height bound.
        int viewWidth = MeasureSpec.getSize(measuredWidth);
        int viewHeight = MeasureSpec.getSize(measuredHeight);
        return  (viewWidth > viewHeight) && (viewHeight > 0) ? viewHeight : viewWidth;
    }

    /**
     * On the main thread r runs inline before this returns, which keeps it in order with the
     * caller. From any other thread it is posted to the main looper, and this returns before r has
     * run.
     */
    public static void runOnMainThread(Context context, Runnable r){
        if(JavaOp.ifNullThenLog(context, r)){
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()){ //If running on the main thread = UI thread
            r.run();
        }else{
            new Handler(context.getMainLooper()).post(r);
        }
    }

    /**
     * The mirror of runOnMainThread. From the main thread r goes to AsyncTask's shared serial
     * executor, so tasks queued this way run one after another. From a worker thread r runs
     * inline.
     */
    public static void runInBackground(Context context, Runnable r){
        if(JavaOp.ifNullThenLog(context, r)){
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask.execute(r);
        } else {
            r.run();
        }
    }

    /**
     * The key may be a String or a string resource id, resolved through getString. Any failure,
     * including an activity with no meta-data bundle or a missing component, is logged and gives
     * null.
     */
    public static Object getActivityMetaData(Activity activity, Object key){
        if(JavaOp.ifNullThenLog(activity, key)){
            return null;
        }
        try{
            return activity
                    .getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES)
                    .metaData
                    .get(getString(activity, key));
        }catch (Throwable e){
            LogCustom.e(e);
            return null;
        }
    }

    /**
     * StateListDrawable uses the first state set that matches. The empty set at the end matches
     * everything, so it must stay last as the default. Pressed and disabled both show the derived
     * selection color.
     */
    public static StateListDrawable getSolidBackground(int color){
        int selectionColor = getSelectionColor(color);

        Drawable drawable = new ColorDrawable(color), selectionDrawable = new ColorDrawable(selectionColor);
        StateListDrawable stateListDrawable = new StateListDrawable();

        // State when selected
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, selectionDrawable); // pressed = clicked
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled}, selectionDrawable); //when the view is disabled
        stateListDrawable.addState(new int[] { }, drawable);

        return stateListDrawable;
    }

    /**
     * Transparent maps to gray. An opaque color moves its HSV value by 0.30 toward the middle:
     * value 0.2 becomes 0.5 and value 0.9 becomes 0.6, with hue and saturation kept. A translucent
     * color keeps its RGB and scales alpha to 40%, truncating, so alpha 128 becomes 51.
     */
    public static int getSelectionColor(@ColorInt int color) {
        if (color == Color.TRANSPARENT) {
            return Color.GRAY;
        }
        float hsv[] = new float[3];
        int alpha = Color.alpha(color);
        if (alpha == 255) {
            Color.colorToHSV(color, hsv);
            float value = hsv[2];
            hsv[2] = 0.8f * value;
            if (value < 0.5) {
                hsv[2] = value + 0.30f;
            } else {
                hsv[2] = value - 0.30f;
            }
            return Color.HSVToColor(hsv);
        }
        else {
            alpha *= 0.4f;
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    /**
     * Resolves a String as is, or an Integer as a string resource id. Any other type is logged and
     * gives null, as does a null text.
     */
    public static String getString(Context context, Object text){
        if(JavaOp.ifNullThenLog(context)) return null;
        if (text == null){
            return null;
        }
        if(text instanceof String){
            return (String) text;
        }
        if(text instanceof Integer){
            return context.getString((int) text);
        }
        LogCustom.e("The text variable must be either int or String !");
        return null;
    }

    public static void makeVisibleAndSetText(TextView tv, String text){
        if(JavaOp.ifNullThenLog(tv)){
            return;
        }
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
    }


    public static int generateRequestCode(int seed, long value){
        // The seed's decimal digit count sets a power of ten, and the limit is Integer.MAX_VALUE
        // divided by it. The value is reduced modulo that limit and appended to the seed's digits.
        // Seed 7 with value 1234 gives multiplier 10, limit 214748364, remainder 1234 and result
        // 71234.
        String s = String.valueOf(seed);
        int maxRandomNumber = 1;
        for (int e = 0; e < s.length(); e++)
            maxRandomNumber *= 10;
        int limit = Integer.MAX_VALUE / maxRandomNumber;
        int randomNumber = 0;
        String result = null;
        try{
            randomNumber = (int) (value % limit); // rand manually
            result = s + randomNumber;
            randomNumber = Integer.parseInt(result);
        }catch (NumberFormatException e){
            LogCustom.e(e);
        }
        return randomNumber;
    }

    /**
     * Gives 0 for a null activity and -1 when the theme does not resolve actionBarSize. Otherwise
     * the attribute's dimension is converted to pixels for the current display density.
     */
    public static int getActionBarHeight(Activity myActivity){
        if(JavaOp.ifNullThenLog(myActivity)) return 0;
        TypedValue tv = new TypedValue();
        if (myActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
            return TypedValue.complexToDimensionPixelSize(tv.data,myActivity.getResources().getDisplayMetrics());
        }
        return -1;
    }

    /**
     * Asks the Geocoder for at most one match, synchronously on the calling thread. An I/O
     * failure, an empty or null list, or a missing first address line each give null.
     */
    public static String getAddressFromLatLng(Context c, double latitude, double longitude) {
        if(JavaOp.ifNullThenLog(c)) return null;
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(c, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            LogCustom.e(e);
            return null;
        }
        if(JavaOp.ifNullOrEmptyThenLog(addresses)) return null;
        try{
            return addresses.get(0).getAddressLine(0);
        }catch (Throwable e){
            LogCustom.e(e);
        }
        return null;
    }

    /**
     * Gives null for a null activity and "" when the package manager cannot find this package.
     */
    public static String getAppVersionName(Activity activity){
        if(JavaOp.ifNullThenLog(activity)) return null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogCustom.e(e);
            return "";
        }
    }

    public static String getCountryISO(Context context){
        if(JavaOp.ifNullThenLog(context)) return null;
        // The country code comes from the SIM provider, not from the device locale.
        return ((TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE))).getSimCountryIso();
    }

    public static void showSoftInput(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so when the keyboard is already shown this call
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Tries the telephony device id first. Any exception from that call, such as a missing
     * permission, or a null id falls back to Settings.Secure.ANDROID_ID. Null is returned only
     * when both fail.
     */
    public static String getDeviceId(Context context){
        if(JavaOp.ifNullThenLog(context)) return null;
        String result = null;
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = telephonyManager.getDeviceId();
        }catch (Throwable e){
            LogCustom.e(e);
        }
        if (result == null){
            try{
                result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (Throwable e){
                LogCustom.e(e);
                result = null;
            }
        }
        return result;
    }


    /**
     * Fades the view in over 10 ms, then fades it out over 2000 ms starting just after (11 ms).
     * The second fade keeps the view visible while it runs and sets it GONE on its last frame.
     */
    public static void flash(final ImageView imageView){
        // START and END are alpha values, fully transparent and fully opaque.
        final float START = 0, END = 1;
        imageView.setVisibility(View.VISIBLE);
        fade(imageView, START, END, 10, false);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fade(imageView, END, START, 2000, true);
            }
        }, 11);
    }

    public static Intent getIntentSetLocationServiceEnabled(){
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static String getPathExternalStorage(String fileFullName){
        if(JavaOp.ifNullThenLog(fileFullName)){
            return null;
        }
        // When storage is neither mounted nor mounted read-only, the error is only logged and the
        // path is still built and returned.
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            LogCustom.e("Error from getting external storage path: no external storage ?");
        }
        return Environment.getExternalStorageDirectory().toString() + "/" + fileFullName;
    }

    /**
     * Converts density-independent pixels with the display metrics: at density 2.0, 16 dp gives 32
     * px.
     */
    public static float getPx(Resources resources, int dp){
        if(JavaOp.ifNullThenLog(resources)) return 0f;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,metrics);
    }

    public static void hideActionBar(Activity activity){
        if(JavaOp.ifNullThenLog(activity)) return;
        // Window.requestFeature must run before the content view is set, or the platform throws,
        // so this method belongs before setContentView.
        activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = activity.getActionBar();
        if(!JavaOp.ifNullThenLog(actionBar)) actionBar.hide();
    }

    /**
     * True if either the network or the GPS provider is enabled.
     */
    public static boolean isAnyLocationServiceProviderEnabled(Context context){
        if(JavaOp.ifNullThenLog(context)) return false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
    public static boolean isAppForeground(Context context){
        if(JavaOp.ifNullThenLog(context)) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(JavaOp.ifNullThenLog(am)) return false;
        // The first entry is the most recent task, and its top activity is what is on screen. The
        // app counts as foreground only when that activity's package equals this context's
        // package, ignoring case.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(Integer.MAX_VALUE); // get every possible running tasks
        if(runningTaskInfo == null || runningTaskInfo.isEmpty()){
            return false;
        }
        if(JavaOp.ifNullThenLog(runningTaskInfo, runningTaskInfo.get(0), runningTaskInfo.get(0).topActivity, runningTaskInfo.get(0).topActivity.getPackageName())){
            return false;
        }
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;     // top activity means front screen
        return componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName());
    }

    /**
     * Runs one ping through the system ping binary and blocks until it exits. Exit code 0 means a
     * reply came back. Any exception, including an interrupted wait, gives false.
     */
    public static boolean isInternetConnected(Context context){
        Runtime runtime = Runtime.getRuntime();
        try
        {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        }
        catch (Throwable e)          { LogCustom.e(e); }

        return false;
    }


    /**
     * Opens the app store details page for packageName. The method returns false only when no
     * installed app can handle that view intent.
     */
    public static boolean launchMarket(Context context, String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCustom.e(e);
            return false;
        }
    }

    /**
     * The button is disabled at once, and one shared watcher is added to every field. On each text
     * change it rechecks all non-null fields, and the button is enabled only when none is empty.
     * setEnabled is called only when the state actually changes.
     */
    public static void enableButtonOnlyWhenAllEditTextsAreFilled(final Button button, final EditText ...editTexts){
        if(JavaOp.ifNullOrEmptyThenLog(button, editTexts)){
            return;
        }
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean anyEmpty = false;
                for (EditText editText : editTexts) {
                    if(JavaOp.ifNullThenLog(editText)){
                        continue;
                    }
                    if (JavaOp.isNullOrEmpty(editText.getText())){
                        anyEmpty = true;
                    }
                }
                if(anyEmpty && button.isEnabled()) {
                    button.setEnabled(false);
                }else if(!anyEmpty && !button.isEnabled()){
                    button.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        button.setEnabled(false);
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(tw);
        }
    }

    public static void openAppInfo(Context context, String packageName){
        if(JavaOp.ifNullThenLog(context, packageName)){
            return;
        }
        Intent i = new Intent();
        // The application details settings action exists from API level 9, and the data Uri uses
        // the "package:" scheme to choose which app's page opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + packageName));
        }else {
            LogCustom.e("API level is smaller than 9.");
        }
        context.startActivity(i);
    }

    /**
     * Opens the store page for this activity's own package.
     */
    public static boolean launchMarket(Activity activity){
        return launchMarket(activity, activity.getPackageName());
    }

    public static boolean isOkPressed(int actionId, KeyEvent key){
        // The key's action is not checked, so both the down and the up events of Enter match, as
        // does the IME Done action with no key event.
        return (key != null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE);
    }

    public static void quit(){
        // Kills this process at once, without running activity or service lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Gives 0 for a null context and -1 when the package info cannot be read.
     */
    public static int getAppVersion(Context context){
        if(JavaOp.ifNullThenLog(context)) return 0;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Throwable e) {
            LogCustom.e(e);
            return -1;
        }
    }

    public static void restartApplication(Context context){
        if(JavaOp.ifNullThenLog(context)){
            return;
        }
        // The launch intent is handed to the system before System.exit ends this process, so the
        // launcher activity starts again in a new process. CLEAR_TOP removes activities above it
        // in the task.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        System.exit(0);
    }

    /**
     * GONE removes the views from layout, so their space collapses; setVisible below uses
     * INVISIBLE, which keeps the space.
     */
    public static void setVisibleOrGone(boolean isVisible, View ...views){
        if(JavaOp.ifArrayNullOrEmptyThenLog(views)){
            return;
        }
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        for (View v : views) {
            if(JavaOp.ifNullThenLog(v)){
                continue;
            }
            v.setVisibility(visibility);
        }
    }
    public static void setVisible(boolean isVisible, View ...views){
        if(JavaOp.ifArrayNullOrEmptyThenLog(views)){
            return;
        }
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        for (View v : views) {
            if(JavaOp.ifNullThenLog(v)){
                continue;
            }
            v.setVisibility(visibility);
        }
    }

    /**
     * Issues a request to url and joins the body's lines with no line separators between them. It
     * gives null for a null or empty url and "" on any failure. The finally block closes the
     * stream and disconnects, ignoring any error from either call.
     */
    private static String getRoute(String url){
        String result = "";
        if(JavaOp.ifNullOrEmptyThenLog(url)){
            return null;
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while(true){
                line = bufferedReader.readLine();
                if (line == null){
                    break;
                }
                sb.append(line);
            }
            result = sb.toString();
            bufferedReader.close();
        }catch (Throwable e){
            LogCustom.e(e);
        }finally {
            try{inputStream.close();}catch (Throwable e){}
            try{urlConnection.disconnect();}catch (Throwable e){}
        }
        return result;
    }

    /**
     * With a non-empty path the folder is created and passed on. Otherwise a null File reaches
     * getCaptureIntent, which then stores the photo through a new MediaStore entry.
     */
    public static Uri startCameraForResult(Activity myActivity, String imagePath, String fileName){
        File file = null;
        if(!JavaOp.isNullOrEmpty(imagePath)){
            file = new File(imagePath);
            createFolderIfNotExist(file);
        }
        return startCameraForResult(myActivity, file, fileName);
    }


    public static Uri startCameraForResult(Fragment myFragment, String storage, String fileName){
        File file = null;
        if(!JavaOp.isNullOrEmpty(storage)){
            file = new File(storage);
            createFolderIfNotExist(file);
        }
        return startCameraForResult(myFragment, file, fileName);
    }
    public static Uri startCameraForResult(android.app.Fragment myFragment, String storage, String fileName){
        File file = null;
        if(!JavaOp.isNullOrEmpty(storage)){
            file = new File(storage);
            createFolderIfNotExist(file);
        }
        return startCameraForResult(myFragment, file, fileName);
    }
    /**
     * mkdirs also creates missing parent folders; its boolean result is not checked.
     */
    public static void createFolderIfNotExist(File folder){
        if(JavaOp.ifNullThenLog(folder)) return;
        if(!folder.exists()){
            folder.mkdirs();
        }
    }


    /**
     * The returned Uri is where the camera writes the image. The caller should keep it for
     * onActivityResult, because it is not read back from the result here.
     */
    public static Uri startCameraForResult(Activity myActivity, File folder, String fileName){
        if(JavaOp.ifNullThenLog(myActivity)){
            return null;
        }
        Intent captureIntent = getCaptureIntent(myActivity, folder, fileName);
        if(captureIntent == null) return null;
        myActivity.startActivityForResult(captureIntent, REQUEST_CODE_CAMERA);
        return captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * getActivity is null for a detached fragment. getCaptureIntent then logs and returns
     * null, and no activity is started.
     */
    public static Uri startCameraForResult(Fragment myFragment, File storage, String fileName){
        if(JavaOp.ifNullThenLog(myFragment)){
            return null;
        }
        Intent captureIntent = getCaptureIntent(myFragment.getActivity(), storage, fileName);
        if(captureIntent == null) return null;
        myFragment.startActivityForResult(captureIntent, REQUEST_CODE_CAMERA);
        return captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Same flow as the support Fragment overload, for a platform Fragment.
     */
    public static Uri startCameraForResult(android.app.Fragment myFragment, File storage, String fileName){
        if(JavaOp.ifNullThenLog(myFragment)){
            return null;
        }
        Intent captureIntent = getCaptureIntent(myFragment.getActivity(), storage, fileName);
        if(captureIntent == null) return null;
        myFragment.startActivityForResult(captureIntent, REQUEST_CODE_CAMERA);
        return captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }


    /**
     * Measures at the parent's exact width with unbounded height to get the natural height, then
     * grows the view from 0 linearly. The final frame switches to WRAP_CONTENT so later content
     * changes still resize it. The duration is one millisecond per pixel, so 300 px takes 300 ms.
     * The view must already have a laid-out parent.
     */
    public static int expandView(final View v, Animation.AnimationListener listener) {
        if(JavaOp.ifNullThenLog(v)) {
            return -1;
        }
        v.measure(MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.setVisibility(View.VISIBLE);

        v.getLayoutParams().height = 0;

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if(listener != null){
            a.setAnimationListener(listener);
        }
        a.setDuration(targetHeight);
        v.startAnimation(a);
        return targetHeight;
    }


    /**
     * Shrinks from the current measured height toward 0 and sets the view GONE on the final frame.
     * With a 200 px view, half way through the height is 100 px. Like expandView, it runs one
     * millisecond per pixel and returns the starting height, or -1 for a null view.
     */
    public static int collapseView(final View v, Animation.AnimationListener listener) {
        if(JavaOp.ifNullThenLog(v)) {
            return -1;
        }
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1)
                    v.setVisibility(View.GONE);
                else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * (interpolatedTime));
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if(listener != null){
            a.setAnimationListener(listener);
        }
        a.setDuration(initialHeight);
        v.startAnimation(a);
        return initialHeight;
    }

    /**
     * Opens an image picker over external storage images; the chosen image's Uri comes back in the
     * result data under REQUEST_CODE_GALLERY. The two Fragment overloads below do the same for
     * fragments.
     */
    public static void startGettingImageFromGalleryForResult(Activity myActivity){
        if(JavaOp.ifNullThenLog(myActivity)){
            return;
        }
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        myActivity.startActivityForResult(pickPhotoIntent, REQUEST_CODE_GALLERY);
    }
    public static void startGettingImageFromGalleryForResult(android.app.Fragment myFragment){
        if(JavaOp.ifNullThenLog(myFragment)){
            return;
        }
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        myFragment.startActivityForResult(pickPhotoIntent, REQUEST_CODE_GALLERY);
    }

    public static void startGettingImageFromGalleryForResult(Fragment myFragment){
        if(JavaOp.ifNullThenLog(myFragment)){
            return;
        }
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        myFragment.startActivityForResult(pickPhotoIntent, REQUEST_CODE_GALLERY);
    }


    /**
     * Sets RESULT_OK with data and then finishes, so the caller's onActivityResult receives data.
     */
    public static void setActivityResultAndFinish(Activity myActivity, Intent data){
        if(JavaOp.ifNullThenLog(myActivity)) return;
        myActivity.setResult(Activity.RESULT_OK, data);
        myActivity.finish();
    }

    /**
     * Returns null for a null context or when the image file cannot be created. Otherwise the
     * returned intent carries the output Uri under EXTRA_OUTPUT.
     */
    static Intent getCaptureIntent(Context context, File storage, String fileName){
        if(JavaOp.ifNullThenLog(context)) return null;
        if(fileName == null){
            // Without a name, the current local time is used with each colon turned into a dot, so
            // the file name has no colons, and ".jpg" is appended.
            String curDateTime = DateTimeOp.getStringNow(DateTimeOp.TimeZone.LOCAL);
            fileName = curDateTime.replace(":", ".") + ".jpg";
        }
        File imageFile = null;
        if(storage != null){
            createFolderIfNotExist(storage);
            imageFile = new File(storage, fileName);
            try {
                // Creates the empty target file ahead of the capture, so the Uri below points to
                // an existing file.
                imageFile.createNewFile();
            } catch (IOException e) {
                LogCustom.e(e);
                return null;
            }
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        if(imageFile != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Toast.makeText(context, "Running Android higher than 5.0", Toast.LENGTH_LONG).show();
                // From Lollipop on, a content Uri comes from FileProvider. Its authority must
                // match a provider declared in the app manifest, or getUriForFile throws
                // IllegalArgumentException. Older versions get a plain file Uri. Both branches
                // show a toast.
                uri = FileProvider.getUriForFile(context,"com.tallalin.taskme.fileprovider", imageFile);
            } else {
                Toast.makeText(context, "Running Android lower than 5.0", Toast.LENGTH_LONG).show();
                uri = Uri.fromFile(imageFile);
            }
        }else{
            // With no folder given, a new MediaStore image entry titled with fileName is inserted,
            // and its Uri becomes the output; insert can return null, which is then put into the
            // intent as is.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // to register this new photo on MediaStore and return this new photo's location to "uri" (new location space for photo which will be generated later when calling startActivityForResult)
        }
        takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        return takePictureIntent;
    }

    /**
     * Alpha is interpolated linearly. From 0 to 1 at a quarter of the duration it is 0.25. When
     * toggleVisibility is set, the view is shown while it fades, since a GONE view is not drawn,
     * and gets the other visibility on the final frame, which can run twice: a GONE view ends
     * VISIBLE, any other ends GONE.
     */
    private static void fade(final View view, final float opacityStart, final float opacityEnd, int durationInMillis, final boolean toggleVisibility){
        view.setAlpha(opacityStart);
        // visibilityEnd is taken before the visibility change below, so it reflects the view's
        // state on entry.
        final int visibilityEnd = view.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        if(toggleVisibility){
            if(view.getVisibility() == View.GONE){
                view.setVisibility(View.VISIBLE);
            }
        }
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setAlpha(opacityEnd);
                    if(toggleVisibility){
                        view.setVisibility(visibilityEnd);
                    }
                }else{
                    float delta = opacityEnd - opacityStart;
                    // Linear interpolation between the two alphas: fading from 1 to 0, at
                    // interpolatedTime 0.3 alpha is 0.7.
                    float val = opacityStart + interpolatedTime * delta;
                    view.setAlpha(val);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is in milliseconds, and the animation starts on the view's next frame.
        animation.setDuration(durationInMillis);
        view.startAnimation(animation);
    }
}

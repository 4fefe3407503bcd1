/*
 * Gathers the helpers an Android app uses for screen and keyboard handling, fragment and activity
 * navigation, files in the app's private storage, splash image choice, input checks and theme
 * tinting. Per-account LoginState objects are stored with Java object streams in a file named from
 * the account id plus "_appsettings.txt". updateSettings reads that file through loadSettings,
 * sets the type, writes it back through saveSettingsToFile, and leaves the object in the shared
 * static settings field. The tint helpers read that same field, so they do nothing until it has
 * been set. createThemeColors turns a typed array of four resource ids into the Dimensions profile
 * whose fields the tint helpers map to item types. Most methods catch every Exception and print
 * it, so a failure gives null, false, 0 or no effect instead of an error.
 */
package com.quaravel.roseslibrary.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.request.BackendSetting;
import app.locale.LocaleManager;
import app.theme.AppIds;
import app.theme.DefaultColors;
import app.base.theme.Drawables;
import app.theme.HeaderKeys;
import app.login.Dimensions;
import app.login.LoginState;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static fields are shared by every caller in the process, while tabIndex, pageIndex and the cache
 * sizes belong to each instance.
 */
public class AppUtils{

    /**
     * Default app name, version and date; setAppInfo replaces all three at once.
     */
    public static String appName = "SampleApp";
    public static String appVersion = "2.1.0.4";
    public static String releaseDate = "August 6, 2021";

    public static String deviceToken = "none";

    // user id
    public static String userId = "none";

    public static String sessionToken = "none";

    public static boolean sessionActive;

    public static boolean isFirstRun;

    public static int requestTimeout = 60000;

    /**
     * Sizes in bytes: 20971520 is 20 × 1024 × 1024 and 104857600 is 100 × 1024 × 1024.
     */
    long imageCacheSize = 20971520L; // 20MB
    long maxCacheSize = 104857600L; //100MB
    long fileCacheSize = 20971520L; // 20MB		
    long diskCacheSize = 20971520L; // 20MB 

    public static int pendingCount;
    public static boolean isSyncing;
    public static boolean isReady;
    public static int retryCount;

    /**
     * Set by initUserDirectories only when the folder really is a directory, so they stay null
     * until that call succeeds.
     */
    public static String userDirPath;
    public static String usersDirPath;

    /**
     * Shared LoginState that updateSettings fills and every tint helper reads; while it is null
     * the tint helpers change nothing.
     */
    public static  LoginState settings;

    // servers
    public static String baseUrl = BackendSetting.url("https://api.service.example");

    public int tabIndex = 0;

    public int pageIndex = 0;

    /**
     * Masks screenLayout down to its size bits and maps them to xlarge 3, large 2, normal 1, and
     * anything else, small or undefined, 0.
     */
    public int getScreenSizeCategory(Context context){

        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return 3;
        else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            return 2;
        else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            return 1;
        else
            return 0;
    }

    /**
     * Hides the keyboard only while the input method reports it is taking text, and logs either
     * case; HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
     */
    public void hideSoftKeyboard(Context con, IBinder windowToken) {

        InputMethodManager iMM = null;

        try {
            iMM = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (iMM.isAcceptingText()) {
                Log.v("KeyboardisShowing", "Software Keyboard was shown");
                iMM.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);           
            }else {
                Log.v("KeyboardisHiding", "Software Keyboard was not shown");
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Swaps whatever sits in AppIds.fragmentContainer for the given fragment and puts the
     * transaction on the back stack, so Back brings the previous fragment back; commit runs
     * asynchronously, and exceptions it throws, such as after state has been saved, are only
     * printed.
     */
    public void replaceFragment(FragmentManager fm, Fragment fragment) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(AppIds.fragmentContainer, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-modify-write of one account's settings: a stored object keeps its other values and gets
     * the new type, while a missing file, or one that loadSettings cannot read, is replaced by a
     * fresh LoginState holding only the type. Either way the static settings field ends up
     * pointing at the object that was written.
     */
    public void updateSettings(Context con, String accountId, int type){

        try{

            settings = loadSettings(con, accountId);

            if(settings!=null){
                settings.setType(type);

                saveSettingsToFile(con, accountId, settings);

            }else{
                settings = new LoginState();
                settings.setType(type);
                saveSettingsToFile(con, accountId, settings);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes to the app's private files directory under accountId + "_appsettings.txt", so account
     * "42" uses "42_appsettings.txt"; a null context writes nothing.
     */
    public void  saveSettingsToFile(Context con, String accountId, LoginState toSave){

        if(con!=null){

            try{

                // create file if it doesnt exist

                File settingsFile = con.getFileStreamPath(accountId+"_appsettings.txt");

                if(!settingsFile.exists()){
                    settingsFile.createNewFile();
                }

                // save file

                FileOutputStream out = con.openFileOutput(accountId+"_appsettings.txt", Context.MODE_PRIVATE);
                // The object must be Serializable, or writeObject throws and the exception is only
                // printed; loadSettings reads this same stream format back.
                ObjectOutputStream oos = new ObjectOutputStream(out); 

                oos.writeObject(toSave);

                out.close();

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the "Splash" and "LoginImage" folders under the files directory; "Splash" is where
     * loadSplashImage looks for cached splash images through getLocalFile.
     */
    public void createSplashAndLoginDirs(Context c){

        try{

            File filesDir = c.getFilesDir();

            File splashdir = new File(filesDir, "Splash");

            if(!splashdir.exists()){
                splashdir.mkdirs();
            }

            File srDir = new File(filesDir, "LoginImage");

            if(!srDir.exists()){
                srDir.mkdirs();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a File for filesDir/dir/name even when bmp is null and nothing is written, so
     * callers must check exists(), as handleFile does. It returns null only if an exception
     * happens before the File is built.
     */
    public File saveBitmap(Context c, Bitmap bmp, String dir, String name, int quality){

        File f = null;

        try{

            File filesDir = c.getFilesDir();

            File photosDir = new File(filesDir, dir);

            if(photosDir.exists()){

                f = new File(photosDir, name);

            }else{

                File appDir = new File(filesDir, dir);
                // mkdir creates just the last folder, so a nested dir whose parent is missing is
                // not created and the later write fails.
                appDir.mkdir();

                f = new File(appDir, name); 
            }

            if(bmp!=null){

                f.createNewFile();

                FileOutputStream ostream = new FileOutputStream(f);

                // Always encodes PNG; PNG is lossless and Android ignores the quality hint for it,
                // so the quality argument has no effect here.
                bmp.compress(Bitmap.CompressFormat.PNG, quality, ostream);

                ostream.flush();

                ostream.close();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Builds Users/<userId> under the files directory, using whatever the static userId holds at
     * call time, so it must run after userId is assigned; with the default value the folder is
     * named "none".
     */
    public void initUserDirectories(Context c){

        try{

            File filesDir = c.getFilesDir();

            File usersDir = new File(filesDir, "Users"); 

            if(!usersDir.exists()){
                usersDir.mkdirs();
            }

            if(usersDir.isDirectory()){ // ensure we have a directory
                usersDirPath =  usersDir.getAbsolutePath();
            }

            File userDir = new File(usersDir, userId); 

            if(!userDir.exists()){
                userDir.mkdirs();
            }

            if(userDir.isDirectory()){ // ensure we have a directory
                userDirPath =  userDir.getAbsolutePath();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a File only when filesDir/foldername exists as a directory, and null otherwise; the
     * file itself may not exist, so callers still check exists().
     */
    public File getLocalFile(Context c, String foldername, String filename){

        File f = null;

        try{

            // check that user files folder is available

            File filesDir = c.getFilesDir();

            if(filesDir!=null){

                // check that this intermediary folder is available (like "Splash")

                File folder  = new File(filesDir, foldername);

                if(folder.exists()){

                    if(folder.isDirectory()){

                        // folder is there, check that it has our file

                        f = new File(folder, filename);
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return f;
    }

    /**
     * With showText the image is chosen by width divided by height: 1024×768 gives 1.333, not
     * above 1.333, so 4:3 landscape; 1920×1080 gives 1.78, so 16:9 landscape; 768×1024 gives 0.75,
     * above 0.7, so 3:4 portrait; 1080×1920 gives 0.5625, so the narrow portrait image. A cached
     * file in "Splash" wins over the bundled drawable, and a ratio of exactly 1, or 0 when
     * measuring failed, loads nothing.
     */
    public void loadSplashImage(Context con, ImageView imgr, boolean showText){

        try {

            if(showText){

                // get aspect ratio

                float ratio = getScreenAspectRatio(con);

                // check if its landscape or portrait

                if(ratio > 1){

                    // its landscape

                    if(ratio<=1.333){

                        // its 4:3

                        // check if cached

                        boolean loaded = loadLocalImage(con, imgr, "Splash", "splash43l.jpg");

                        if(!loaded){

                            // not cached

                            Glide.with(con).load(Drawables.splash43Landscape).into(imgr);
                        }

                    }else{

                        // wider than 4:3

                        boolean loaded = loadLocalImage(con, imgr, "Splash", "splash169l.jpg");

                        if(!loaded){

                            // not cached

                            Glide.with(con).load(Drawables.splash169Landscape).into(imgr);
                        }
                    }


                }else if(ratio < 1){

                    // its portrait

                    if(ratio > 0.7){

                        // its 3:4

                        // check if cached

                        boolean loaded = loadLocalImage(con, imgr, "Splash", "splash43p.jpg");

                        if(!loaded){

                            // not cached

                            Glide.with(con).load(Drawables.splash43Portrait).into(imgr);
                        }

                    }else{

                        // narrower than 3:4

                        boolean loaded = loadLocalImage(con, imgr, "Splash", "splash169p.jpg");

                        if(!loaded){

                            // not cached

                            Glide.with(con).load(Drawables.splash169Portrait).into(imgr);
                        }
                    }
                }

            }else{

                // display logo image in middle of screen, 192 x192

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgr.getLayoutParams();

                // The cast needs a RelativeLayout parent; any other parent throws
                // ClassCastException, which falls to the catch and the toast.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // LayoutParams sizes are raw pixels, so the logo is 192 pixels square whatever the
                // screen density.
                params.width = 192;

                params.height = 192;

                imgr.setLayoutParams(params);

                Glide.with(con).load(Drawables.logo).into(imgr);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The toast shows the exception's toString after the text "Splash Image".
            Toast.makeText(con, "Splash Image"+e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only after an existing cached file has been set on the view; a missing folder
     * or file returns false so the caller falls back to Glide.
     */
    private boolean loadLocalImage(Context con, ImageView imgr, String foldername, String filename){

        boolean cached = false;

        try{

            File file = getLocalFile(con, foldername, filename);

            if(file!=null){

                if(file.exists()){

                    //load image from file
                    imgr.setImageURI(Uri.parse(file.getAbsolutePath()));

                    cached = true;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return cached;
    }

    /**
     * Hands a saved file back to the screen that opened the activity, under "strFilePath" as the
     * camera screen does, and closes the activity. A file that was not written closes it without a
     * result.
     */
    public void handleFile(Activity a, File f){

        if(f != null && f.exists()){
            Intent intent = new Intent();
            intent.putExtra("strFilePath", f.getAbsolutePath());
            a.setResult(Activity.RESULT_OK, intent);
        }
        // finish always runs; with no setResult call the opening screen receives RESULT_CANCELED.
        a.finish();
    }

    /**
     * Resolves a content Uri to the MediaStore DATA column and returns null when the query gives
     * no cursor or no rows. getColumnIndexOrThrow throws IllegalArgumentException if the column is
     * absent, and that is not caught here.
     */
    public String getRealPathFromUri(Activity a, Uri contentUri) {

        String realPath = null;

        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = a.getContentResolver().query(contentUri, proj, null, null, null);

        if(cursor != null && cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            realPath = cursor.getString(column_index);
        }

        if(cursor != null){
            cursor.close();
        }

        return realPath;
    }

    /**
     * Width over height in the current orientation, so portrait is below 1: 1080×1920 gives
     * 0.5625. Returns 0 when measuring fails.
     */
    public static float getScreenAspectRatio(Context con) {

        float ratio = 0.0f;

        try { // get screen aspect ratio

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            ratio = (float)displayMetrics.widthPixels / (float)displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ratio;
    }

    /**
     * toastLength is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Context con, String message, int toastLength) {

        try { // show toast

            Toast.makeText(con, message, toastLength).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppInfo(String name, String version, String date){

        try{

            appName = name;
            appVersion = version;
            releaseDate = date;

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An email address in the usual name@domain form (Android's EMAIL_ADDRESS pattern).
     */
    public boolean isEmailValid(String email){
        // A null email throws NullPointerException from matcher, which is not caught.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Needs more than 5 characters: "abcde" fails and "abcdef" passes. A null pass throws.
     */
    public boolean isPasswordLengthValid(String pass){

        boolean valid = false;

        if(pass.length()>5){
            valid = true;
        }

        return valid;
    }

    /**
     * Accepts only ASCII letters, digits and the symbols * ( ) @ # ! $ % ^ _ &, so a space or
     * accented letter fails; the * quantifier makes the empty string match.
     */
    public boolean isValidInput(String text){ 

        Pattern pattern;

        Matcher matcher;

        // The pattern is compiled again on every call.
        String PASSWORD_PATTERN = "^[a-zA-Z0-9*()@#!$%^_&]*$"; 

        pattern = Pattern.compile(PASSWORD_PATTERN); 

        matcher = pattern.matcher(text); 

        return matcher.matches(); 
    }

    /**
     * Tints the view's background on finger down and clears it on finger up, so the background
     * must not be null.
     */
    public static void applyPressFeedback(View v, Context con) {

        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                    break;

                case MotionEvent.ACTION_UP:

                    v.getBackground().clearColorFilter();

                    break;

                default:

                    // Other actions such as MOVE skip invalidate and leave the current filter as
                    // it is.
                    return false;
                }

                v.invalidate();

                // Returning false leaves the event unconsumed, so click listeners on the view
                // still fire.
                return false;
            }
        });
    }

    /**
     * Starts the given activity and then finishes the current one, so Back does not return to it.
     */
    public void startActivityAndFinish(Activity a, Class baseActivity) {
        try {
            Intent intent = new Intent(a, baseActivity);
            a.startActivity(intent);
            a.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each extra is added only when true, so the receiver sees a missing key and reads false from
     * getBooleanExtra with a false default.
     */
    public void startActivityWithExtras(Activity con, Class dashboardActivity, boolean frmAutoSignin, boolean deleteMemberData) {
        try {
            Intent intent = new Intent(con, dashboardActivity);

            if (frmAutoSignin) {
                intent.putExtra("frmAutoSignin", frmAutoSignin);
            }

            if (deleteMemberData) {
                intent.putExtra("deleteMemberData", deleteMemberData);
            }

            con.startActivity(intent);
            con.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the window token of the content root, so it works whichever child has focus; flags 0
     * hide the keyboard without a condition.
     */
    public static void hideKeyboard(Activity con){

        try{

            View view = con.findViewById(android.R.id.content);

            if(view!=null){
                ((InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null editText, and hides only while the input method reports it is taking
     * text.
     */
    public static void hideKeyboardForEditText(Activity con, EditText editText){ 

        if(editText!=null){

            try{
                InputMethodManager inputMethodManager = (InputMethodManager) con.getSystemService(Activity.INPUT_METHOD_SERVICE);

                if(inputMethodManager.isAcceptingText()){
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }catch(Exception e){

                e.printStackTrace();
            }
        }
    }

    /**
     * The local settings shadows the static field, so loading never changes shared state; it
     * returns null when the file is missing or cannot be read or cast.
     */
    public LoginState loadSettings(Context c, String userId){

        // load settings from file        

        LoginState settings = null;

        try{

            File file = c.getFileStreamPath(userId+"_appsettings.txt"); 

            if(file.exists()){

                FileInputStream in = c.openFileInput(userId+"_appsettings.txt");
                ObjectInputStream ois = new ObjectInputStream(in);

                settings = (LoginState)ois.readObject();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return settings;
    }

    /**
     * Only an existing directory is queued; deletion runs on AsyncTask's serial background
     * executor, so this returns before anything is removed.
     */
    public static  void  deleteDirectoryAsync(String dir){

        try{

            File srDir = new File(dir);

            if(srDir.exists()){

                if(srDir.isDirectory()){

                    final File finalDir = srDir;

                    AsyncTask.execute(new Runnable(){

                        @Override
                        public void run(){

                            // delete recursively

                            deleteRecursively(finalDir);
                        }
                    });
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete fails on a
     * directory that still has entries.
     */
    private static void deleteRecursively(File root){

        try{

            if(root.isDirectory()){

                File[] contents = root.listFiles();

                for(File child : contents){
                    deleteRecursively(child);
                }
            }

            // delete self
            root.delete();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * desiredTheme 0 to 9 picks the matching array, and any other value picks the default array.
     * The profile is built only when the array has exactly four entries, and null is returned
     * otherwise.
     */
    public static Dimensions createThemeColors(Context c, int desiredTheme, int activeTheme){

        ArrayList<Integer> resourceIds = null;
        Dimensions colors = null;
        int resId;

        switch(desiredTheme){

        case 0:
            resId = HeaderKeys.themeColors0;
            break;

        case 1:
            resId = HeaderKeys.themeColors1;
            break;

        case 2:
            resId = HeaderKeys.themeColors2;
            break;

        case 3:
            resId = HeaderKeys.themeColors3;
            break;

        case 4:
            resId = HeaderKeys.themeColors4;
            break;

        case 5:
            resId = HeaderKeys.themeColors5;
            break;

        case 6:
            resId = HeaderKeys.themeColors6;
            break;

        case 7:
            resId = HeaderKeys.themeColors7;
            break;  

        case 8:
            resId = HeaderKeys.themeColors8;
            break;

        case 9:
            resId = HeaderKeys.themeColors9;
            break;

        default:
            resId = HeaderKeys.themeColorsDefault;
            break;
        }

        resourceIds = getResourceIds(c, resId);

        if(resourceIds.size()==4){

            Dimensions profile = new Dimensions();
            // The left field holds activeTheme as given, and top, right, bottom and gravity hold
            // array entries 0 to 3; the tint helpers later pass these values to
            // ContextCompat.getColor as color resource ids.
            profile.setLeft(activeTheme);
            profile.setTop(resourceIds.get(0));
            profile.setRight(resourceIds.get(1));
            profile.setBottom(resourceIds.get(2));
            profile.setGravity(resourceIds.get(3));

            colors = profile;
        }

        return colors;
    }

    /**
     * Collects each entry's resource id, storing -1 for an entry that is not a resource; a missing
     * array gives an empty list, which then fails the four-entry check in createThemeColors.
     */
    public static ArrayList<Integer> getResourceIds(Context c, int resId){

        ArrayList<Integer> colors = new ArrayList<Integer>();

        try {

            TypedArray ta = c.getResources().obtainTypedArray(resId);

            for (int i = 0; i < ta.length(); i++) { 

                int id = ta.getResourceId(i, -1);

                colors.add(id);
            }

            ta.recycle();

        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
        }

        return colors;
    }

    /**
     * Maps note to top, contact to right, document to bottom, activity to gravity and default to
     * left; any other type keeps DefaultColors.defaultColor. A null type makes the switch throw,
     * and the catch swallows it.
     */
    public static void tintIconByType(Context c, ImageView view, String type){

        try{

            if(settings!=null){

                int color = DefaultColors.defaultColor;

                Dimensions profile = settings.getProfile(); 

                if(profile!=null){

                    switch(type){

                    case "note":
                        color = profile.getTop();
                        break;

                    case "contact":
                        color = profile.getRight();
                        break;

                    case "document":
                        color = profile.getBottom();
                        break;

                    case "activity":
                        color = profile.getGravity();
                        break;

                    case "default":
                        color = profile.getLeft();
                        break;
                    }
                }

                if(view!=null){
                    view.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(c, color)));
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Like the other single-color helpers below, it uses the profile's left field, or
     * DefaultColors.defaultColor when the profile is null.
     */
    public static void tintCheckBox(Context c, CheckBox cBox){
        
        try{
            
            if(settings!=null){
                
                int color = DefaultColors.defaultColor;
                
                Dimensions profile = settings.getProfile(); 
                
                if(profile!=null){
                    
                    color = profile.getLeft();
                }
                
                if(cBox!=null){
                    cBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(c, color)));
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Tints the radio button's circle, not its text.
     */
    public static void tintRadioButton(Context c, RadioButton rButton){
        
        try{
            
            if(settings!=null){
                
                int color = DefaultColors.defaultColor;
                
                Dimensions profile = settings.getProfile(); 
                
                if(profile!=null){
                    
                    color = profile.getLeft();
                }
                
                if(rButton!=null){
                    rButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(c, color)));
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Replaces the text color for every state with the single theme color.
     */
    public static void tintTextColor(Context c, TextView textView){
        
        try{
            
            if(settings!=null){
                
                int color = DefaultColors.defaultColor;
                
                Dimensions profile = settings.getProfile(); 
                
                if(profile!=null){
                    
                    color = profile.getLeft();
                }
                
                if(textView!=null){
                    
                    textView.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(c, color)));
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Sets only the color of links in the text; normal text keeps its color.
     */
    public static void tintLinkColor(Context c, TextView textView){
        
        try{
            
            if(settings!=null){
                
                int color = DefaultColors.defaultColor;
                
                Dimensions profile = settings.getProfile(); 
                
                if(profile!=null){
                    
                    color = profile.getLeft();
                }
                
                if(textView!=null){
                    
                    textView.setLinkTextColor(ColorStateList.valueOf(ContextCompat.getColor(c, color)));
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Only the thumb is tinted, and only on API 23 and later where setThumbTintList exists; older
     * versions are left unchanged.
     */
    public static void tintSwitch(Context c, Switch theSwitch){
        
        try{
            
            if(settings!=null){
                
                int color = DefaultColors.defaultColor;
                
                Dimensions profile = settings.getProfile(); 
                
                if(profile!=null){
                    
                    color = profile.getLeft();
                }
                
                if(theSwitch!=null){
                    
                    if(android.os.Build.VERSION.SDK_INT >= 23){
                        
                        theSwitch.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(c, color)));
                    }
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Gives the localized text for key when LocaleManager.texts is non-empty and holds a non-null
     * value, and defaultValue otherwise. Any exception, such as texts being null, returns the
     * empty string instead of the default.
     */
    public String getStringOrDefault(String key, String defaultValue){
        
        String value = defaultValue;
        
        try{
            
            if(LocaleManager.texts.size() > 0){
                
                value = LocaleManager.texts.get(key);
            }
            
            if(value==null){
                
                value = defaultValue;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        
        return value;
    }
}

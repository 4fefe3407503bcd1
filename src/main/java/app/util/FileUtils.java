/*
 * Static helpers for files and media: creating folders, checking sizes, copying into other folders
 * or the MediaStore Downloads collection, caching content Uris in app storage, picking free names,
 * and mapping extensions to type names and icon constants, plus screen and keyboard helpers.
 * Copies to Downloads or MediaStore and temp cleanup run on new threads and return at once, with
 * no completion signal to callers. Many helpers catch exceptions and fall back to an empty string,
 * zero, false or null. Extension helpers return the lowercase, dot-prefixed form that
 * getFileTypeName matches, and its names feed getFileTypeConstant.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.res3.DrawableRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * File Utils Of Application-Global Use
 * Contains Functions
 * getOrCreateDir(String filePath, String dirName)
 * copyToMediaStore(Context context, final File file, final boolean deleteFile)
 * copyToDownloads(final String path, final String destinationDir)
 **/
public class FileUtils {
    public static String defaultFolder="none";
    public static String lastName="", lastPath="";
    public static int retryCount=0;
    public static String lastUri;
    public static boolean isPending, isCopying;
    public static int sizeLimitCode=0, mediaCount=0;
    public static String tempPrefix="",updatedTag="updatedd",uniqueSuffix="";
    /**
     * 60 * 1000 = 60000 milliseconds, one minute.
     */
    public static int timeoutMs=60*1000;
    public static String savedName="";
    public static String liveTag="live",noneTag="none",memberTag="member",noneValue="none";

    /**
     * Returns the absolute path of dirName inside filePath when filePath exists, or inside the
     * external storage root when filePath is null, empty or missing. mkdir creates only the last
     * level and its result is not checked, so the path may name a folder that was not created; an
     * exception leaves the empty string.
     */
    public static String getOrCreateDir(String filePath, String dirName){
        String folderPath="";
        File dirFile;
        try{
            if (filePath==null || filePath.length()<=0){
                dirFile=new File(Environment.getExternalStorageDirectory(), "/"+dirName);
                if (!dirFile.exists()){
                    dirFile.mkdir();
                }
                folderPath=dirFile.getAbsolutePath();
            }else {
                dirFile=new File(filePath);
                if (dirFile.exists()){
                    dirFile=new File(filePath+"/"+dirName);
                    if (!dirFile.exists()){
                        dirFile.mkdir();
                    }
                    folderPath=dirFile.getAbsolutePath();
                }else {
                    dirFile=new File(Environment.getExternalStorageDirectory(), "/"+dirName);
                    if (!dirFile.exists()){
                        dirFile.mkdir();
                    }
                    folderPath=dirFile.getAbsolutePath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return folderPath;
    }

    /** Check if a file size is within the allowed limit
     * @param sizeLong is the file size in bytes
     * @return true when the size is above 0 and at most 100 MB
     */
    public static boolean isSizeAllowed(Context context, long sizeLong){
        // 100 * 1024 * 1024 = 104857600 bytes, kept in long arithmetic by the L suffixes.
        long maxSize=100L*1024L*1024L;
        boolean isAllowed=false;
        try {
            // Zero and negative sizes both get the same zero-size toast.
            if (sizeLong<=0){
                Toast.makeText(context, "File size is " + 0 + " kb", Toast.LENGTH_LONG).show();
                return false;
            }else if (sizeLong>maxSize){
                Toast.makeText(context, "File size is large", Toast.LENGTH_LONG).show();
                return false;
            }
            isAllowed=true;
        }catch (Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return isAllowed;
    }

    /** Check if a file is allowed according to its size
     * @param category is the media category of the file
     * @param path is file path
     * @return true when the file exists, is not empty and does not exceed 100 MB for a known category
     */
    public static boolean isFileWithinLimit(String category, String path, Context context){
        boolean isAllowed=false; long sizeLong;
        try {
            File file=new File(path);
            // A missing file skips the size checks, leaves isAllowed false and so ends with the
            // "File size is large" toast below.
            if (file.exists()){
                sizeLong=file.length();
                if (sizeLong<=0){
                    Toast.makeText(context, "File size is " + 0 + " kb", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Each clause is true when category is any other value, so only the five named
                // categories are capped at 1024*1024*100 = 104857600 bytes, which fits in an int.
                // Any other category passes at any positive size: "doc" at 500 MB gives true.
                if ((!category.contentEquals("photo") || sizeLong <= 1024 *1024*100)
                        && (!category.contentEquals("image") || sizeLong <= 1024 *1024*100)
                        && (!category.contentEquals("video") || sizeLong <= 1024 *1024*100)
                        && (!category.contentEquals("audio") || sizeLong <= 1024 *1024*100)
                        && (!category.contentEquals("other") || sizeLong <= 1024 *1024*100)){
                    isAllowed=true;
                }
            }
            if (!isAllowed){
                Toast.makeText(context, "File size is large", Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return isAllowed;
    }

    //***************************************** Copy File FromTo Another Location
    public static void copyFile(File sourceFileNode, File destinationFileNode) throws IOException {
        if(!destinationFileNode.getParentFile().exists()){
            destinationFileNode.getParentFile().mkdirs();
        }

        if(!destinationFileNode.exists()){
            destinationFileNode.createNewFile();
        }

        FileChannel sourceChannel = null;
        FileChannel destChannel = null;

        try {
            sourceChannel = new FileInputStream(sourceFileNode).getChannel();
            destChannel = new FileOutputStream(destinationFileNode).getChannel();
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        }finally{
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }

    /**
     * Copy a file into the public Downloads collection through MediaStore (Android 10 and above)
     * @param context used for the content resolver
     * @param file which is copied
     * @param deleteFile whether the source file is deleted afterwards
     */
    public static void copyToMediaStore(Context context, final File file, final boolean deleteFile) {
        // The work runs on a new thread, so this returns before the copy; below Android 10 (API
        // 29) the thread does nothing. The try here covers only creating and starting the thread,
        // not exceptions inside run.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String fileName=getFileName(file.getAbsolutePath());
                    long sizeLong=file.length();
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        ContentValues details= new ContentValues();
                        details.put(MediaStore.Files.FileColumns.INSTANCE_ID, System.currentTimeMillis());
                        details.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

                        String mimeTypeStr=FileUtils.getMimeType(Uri.fromFile(file), context);
                        details.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeStr);
                        details.put(MediaStore.Images.Media.SIZE, sizeLong);
                        // The row is inserted as pending so other apps do not see a half-written
                        // file; the update at the end clears the flag.
                        details.put(MediaStore.MediaColumns.IS_PENDING, true);
                        // DATE_ADDED is stored in seconds, hence milliseconds divided by 1000.
                        details.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis()/1000);
                        Uri baseUri=MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                        // insert returns null when no row is created; then nothing is copied and
                        // the source file is kept.
                        Uri contNotUri = context.getContentResolver().insert(baseUri, details);
                        InputStream in=null;
                        OutputStream out=null;
                        boolean copied=false;
                        if (contNotUri!=null) {
                            try {
                                in = new FileInputStream(file);
                                out = context.getContentResolver().openOutputStream(contNotUri);
                                // Copies in 16384-byte chunks until read returns -1 at end of
                                // stream.
                                byte[] buf = new byte[16384];
                                int len;
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                // copied becomes true only when the loop finished without an
                                // IOException, so the source is deleted only after a full write.
                                copied=true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }finally {
                                try {
                                    if (in!=null) {
                                        in.close();
                                    }
                                    if (out!=null) {
                                        out.close();
                                    }
                                    if (deleteFile && copied){
                                        if(file.exists()) {
                                            file.delete();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (deleteFile && copied){
                            if(file.exists()) {
                                file.delete();
                            }
                        }
                        if (contNotUri!=null) {
                            // The same ContentValues, now with IS_PENDING false, is written back
                            // to publish the entry; this runs whenever a row was inserted, copied
                            // or not.
                            details.put(MediaStore.MediaColumns.IS_PENDING, false);
                            context.getContentResolver().update(contNotUri, details, null, null);
                        }
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copy File to another location, falling back to the public Downloads folder
     * @param path from which file is copied
     * @param destinationDir to which file is copied
     */
    public static void copyToDownloads(final String path, final String destinationDir) {
        // Runs on a new thread and returns at once. The destination falls back to the public
        // Downloads folder when destinationDir is null, empty, missing or not a directory; the
        // assignment in the condition runs only after the null and length checks pass, so
        // isDirectory is never called on a null File.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File downDirFile = null;
                    String dirPath=destinationDir;
                    // check the destination directory existence
                    if (destinationDir==null || destinationDir.length()<=0
                            || !(downDirFile=new File(destinationDir)).exists()
                            || !downDirFile.isDirectory()){
                        dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                    }

                    if (path!=null){
                        File file=new File(path);
                        String fileName=getFileName(path);
                        // uniqueFileName picks a name not yet taken in dirPath, so copyFile does
                        // not overwrite an existing file there.
                        String finalFileName = uniqueFileName(dirPath, fileName);
                        String finalPath=dirPath+"/"+finalFileName;

                        // A missing source file produces no copy and no error.
                        if (file.exists()){
                            File dowFile=new File(finalPath);
                            try {
                                copyFile(file, dowFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the stream into file in 4096-byte chunks, replacing old content. The output is closed
     * by try-with-resources, but inputStream stays open and belongs to the caller. Errors are
     * logged, not thrown, so a partial file can remain.
     */
    public static void writeStreamToFile(InputStream inputStream, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte[1024* 4];

            while ((read = inputStream.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            Log.e("Save File", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns filesDir/TempMedia, creating it when missing; the File is returned whether or not
     * mkdir succeeded.
     */
    public static File getTempMediaDir(Context context) {
        File destinDir = null;
        try {
            destinDir = new File(context.getFilesDir(), "TempMedia");
            if (destinDir.exists() == false) {
                try {
                    destinDir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return destinDir;
    }

    /**
     * Uses the system display density and truncates toward zero: 10 dp at density 2.625 gives
     * 26.25, returned as 26.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * On a background thread, deletes the plain files directly inside filesDir/TempMedia;
     * subfolders and their contents stay. If listFiles returns null the loop throws and the catch
     * logs it.
     */
    public static void clearTempMedia(Context context) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    File dir = context.getFilesDir();
                    if (dir != null) {
                        File folder = new File(dir, "TempMedia");
                        if (folder != null && folder.exists() && folder.isDirectory()) {
                            for (File file : folder.listFiles()) {
                                if (file.isDirectory()==false) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Returns fileName unchanged when it is free in filePath, else the first free name from base_1
     * to base_99 with the extension kept: with report.txt and report_1.txt present it returns
     * report_2.txt, and a name without a dot becomes notes_1. If all 99 are taken, count reaches
     * 100 and the result is the base name plus _ and the day in dd-MMM-yyyy form, without the
     * extension.
     */
    private static String uniqueFileName(String filePath, String fileName) {
        File file;
        String valueStr="";
        try {
            file = new File(filePath + "/" + fileName);
            if (file.exists()) {
                valueStr = "";
                // The name is split at the last dot, so earlier dots stay in the base name.
                int dot = fileName.lastIndexOf(".");
                String[] names = dot < 0 ? new String[]{fileName} : new String[]{fileName.substring(0, dot), fileName.substring(dot + 1)};
                int count = 0, maxRename = 100;
                for (count = 1; count < maxRename; count++) {
                    if (names.length == 2) {
                        valueStr = names[0] + "_" + count + "." + names[1];
                    } else if (names.length == 1) {
                        valueStr = names[0] + "_" + count;
                    }
                    if (new File(filePath + "/" + valueStr).exists() == false) {
                        fileName = valueStr;
                        break;
                    }
                }
                // no free numbered name was found, fall back to a date suffix
                if (count == maxRename) {
                    long currentDateTime = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(currentDateTime);
                    Date currentDate = cal.getTime();
                    String date_ = new SimpleDateFormat("dd-MMM-yyyy").format(currentDate);
                    String dateTime = date_;
                    fileName = names[0] + "_" + dateTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Maps the lowercase text after the last dot to "photo" for gif, png, jpg or jpeg, "video" for
     * mp4 and "other" otherwise. No dot, or a dot only at index 0 as in ".png", gives an empty
     * type and so "other"; "Clip.MP4" gives "video".
     */
    public static String getMediaType(String filePath) {
        int cutInt = filePath.lastIndexOf('.');
        String typeStr=cutInt>0 ? filePath.substring(cutInt+1).toLowerCase() : "";
        if (typeStr.equals("gif") || typeStr.equals("png") || typeStr.equals("jpg") || typeStr.equals("jpeg")){
            return "photo";
        }else if (typeStr.equals("mp4")){
            return "video";
        }
        return "other";
    }

    /**
     * Copies the content at uri into filesDir under its display name. File.getName keeps only the
     * last path element, and the canonical-parent check rejects any name that still resolves
     * outside filesDir. Failures are logged, not thrown, and the File is returned either way, so
     * it may be absent or partial.
     */
    public static File copyUriToTempFile(Context context, Uri uri) {
        File baseDir = context.getFilesDir();
        String displayName = new File(String.valueOf(FileUtils.getDisplayName(context, uri))).getName();
        File file = new File(baseDir.getPath() + File.separatorChar + displayName);
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            File parentFile = file.getCanonicalFile().getParentFile();
            if (parentFile == null || !parentFile.equals(baseDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + displayName);
            }
            writeStreamToFile(inputStream, file);
        } catch (Exception e) {
            Log.e("Save File", e.getMessage());
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns the lowercase extension with its dot, "Photo.JPG" giving ".jpg"; no dot, or a dot
     * only at index 0, gives the empty string. This is the form getFileTypeName matches.
     */
    public static String getExtension(String fileName) {
        int cutInt = fileName.lastIndexOf('.');
        String typeStr=cutInt>0 ? fileName.substring(cutInt).toLowerCase() : "";
        return typeStr;
    }

    /**
     * Gives the same result as getExtension for every input.
     */
    public static String getLowerExtension(String fileName) {
        int cutInt = fileName.lastIndexOf('.');
        String typeStr=cutInt>0 ? fileName.substring(cutInt).toLowerCase() : "";
        return typeStr;
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none; a null path
     * is caught and gives the empty string.
     */
    public static String getFileName(String path) {
        String fileName="";
        try{
            fileName=path.substring(path.lastIndexOf("/") + 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Reads the SIZE column of the first row returned for the uri; a null cursor or any other
     * failure is caught and returns 0.
     */
    public static long getFileSize(Context context, Uri returnUri) {
        long sizeLong=0;
        try{
            Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
            // get file's size
            int nameInt = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeInt = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            sizeLong=returnCursor.getLong(sizeInt);
            returnCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sizeLong;
    }

    /**
     * Expects an extension such as ".gif", not a full file name, since the whole lowercased
     * argument must equal a table entry; anything else gives "Other".
     */
    public static String getFileTypeName(String fileName) {
        String fileTypeName="";
        try {
            String[] fileTypeNames = {"Image", "Video", "Audio", "HTML", "Document", "Drawings", "Text", "Animage"};
            // fileTypeNumber runs parallel to the 27 fileTypeExtensions and holds an index into
            // fileTypeNames: ".gif" is entry 2, fileTypeNumber[2] is 7, giving "Animage"; ".pdf"
            // is entry 21, mapping to 4, "Document".
            int[] fileTypeNumber = {0,0,7,   0,0,1,1,1,    2,2,2,  3,3,3,  4,4,4,4,4,4,4,4,  5,5,5,6,6};
            String[] fileTypeExtensions = {".jpeg",".jpg",".gif",".bmp",".png", ".mov",".mp4",".avi",
                    ".mp3", ".wav", ".wma", ".html", ".xml", ".htm", ".doc",
                    ".docx",".ppt",".pptx",".xls",".xlsx", ".ods", ".pdf", ".3ds",
                    ".dwg", ".dwf", ".txt", ".text"};
            int fileTypePosition=-1;
            for (int i=0; i<fileTypeExtensions.length; i++){
                if (fileName.toLowerCase().contentEquals(fileTypeExtensions[i])){
                    fileTypePosition=i; break;
                }
            }
            if (fileTypePosition!=-1){
                int typePosition=fileTypeNumber[fileTypePosition];
                fileTypeName=fileTypeNames[typePosition];
            }else {fileTypeName="Other";}
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileTypeName;
    }

    /**
     * Returns 4 for small and normal screens and 5 for large, extra large or an undefined size
     * class.
     */
    public static int getScreenSizeCode(Context context){
        ScreenSize sizeComp=new ScreenSize();
        int typeInt=4;
        if(sizeComp.isSmallScreen(context)){
            typeInt=4;
        }else if(sizeComp.isNormalScreen(context)){
            typeInt=4;
        }else if(sizeComp.isLargeScreen(context)){
            typeInt=5;
        }else if(sizeComp.isXLargeScreen(context)){
            typeInt=5;
        }else {
            typeInt=5;
        }
        return typeInt;
    }

    /**
     * content: Uris ask the ContentResolver; other schemes, such as the file: Uris built in
     * copyToMediaStore, look up the extension of the Uri string in MimeTypeMap. Returns null when
     * no type is known or an exception is caught.
     */
    public static String getMimeType(Uri uri, Context context){
        String mimeType=null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * Maps the type names from getFileTypeName to DrawableRes constants; names without a case,
     * such as "Document", "Drawings" and "Other", keep DrawableRes.other, as does a null fileType,
     * whose exception is caught.
     */
    public static int getFileTypeConstant(String fileType){
        int typeInt= DrawableRes.other;
        try {
            switch (fileType) {
                case "Video":
                    typeInt= DrawableRes.video;
                    break;
                case "Audio":
                    typeInt= DrawableRes.audio;
                    break;
                case "Image":
                    typeInt= DrawableRes.image;
                    break;
                case "Animage":
                    typeInt= DrawableRes.animage;
                    break;
                case "HTML":
                    typeInt= DrawableRes.html;
                    break;
                case "Text":
                    typeInt= DrawableRes.text;
                    break;
                case "Pdfdocument":
                    typeInt= DrawableRes.pdf;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return typeInt;
    }
    
    /**
     * Hides the soft keyboard for windowToken only when the input method reports it is accepting
     * text. A null service leaves imm null, and the resulting exception in the second try is
     * caught and logged.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (imm.isAcceptingText()) {
                Log.v("KeyboardisShowing", "Software Keyboard was shown");
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                Log.v("KeyboardisHiding", "Software Keyboard was not shown");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * True only when nameStr has more than 225 characters; a null name is caught and counts as not
     * too long.
     */
    public static boolean isNameTooLong(String nameStr) {
        boolean isLong=false;
        try{
            int length=nameStr.length(); int maxInt=225;
            if (length>maxInt){
                isLong=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isLong;
    }

    /**
     * A uri counts as readable when the ContentResolver can open an input stream for it; the
     * stream is closed at once. Null, empty or unopenable uris give false.
     */
    public static boolean isUriReadable(Context context, String uri) {
        boolean isValid=false;
        if (uri!=null){
            if (uri.length()>0){
                InputStream stream = null;
                try {
                    stream = context.getContentResolver().openInputStream(Uri.parse(uri));
                    stream.close(); isValid=true;
                } catch (Exception e) {
                    // the uri cannot be opened, so it is not readable
                }
            }
        }
        return isValid;
    }

    /**
     * Returns the DISPLAY_NAME of the first row for returnUri, or the empty string when the query
     * or read throws.
     */
    public static String getDisplayName(Context context, Uri returnUri) {
        String fileName="";
        try{
            Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
            // get file's name
            int nameInt = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            fileName=returnCursor.getString(nameInt);
            returnCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Unlike getScreenSizeCode, this is an instance method; it returns 3 for small, 5 for normal,
     * 6 for large and 7 for extra large screens, and 5 for an undefined size.
     */
    public int getScreenType(Context context){
        ScreenSize sizeComp=new ScreenSize();
        int typeInt=5;
        if(sizeComp.isSmallScreen(context)){
            typeInt=3;
        }else if(sizeComp.isNormalScreen(context)){
            typeInt=5;
        }else if(sizeComp.isLargeScreen(context)){
            typeInt=6;
        }else if(sizeComp.isXLargeScreen(context)){
            typeInt=7;
        }
        return typeInt;
    }

}

/*
 * Static helpers for message attachments and related screens: checking, reading, copying, naming
 * and sizing files given either as filesystem paths or as content URIs, plus date formatting,
 * bitmap decoding, size limits and splitting formatted text into parts. Helpers that take a
 * FileItem branch on its source type, sending filepath items to java.io code and fileUri items to
 * the ContentResolver. saveAttachment chains several of them: it finds a day folder under the
 * shared baseDir with getSubdirectory and a free name with makeUniqueFileName, then copies with
 * copyFile or with copyUriToFile, which writes through writeStreamToFile. The public static fields
 * each hold one process-wide value, with no locking in this class. File and provider helpers
 * typically print a caught exception and return a default such as "", null, 0, false or an empty
 * array.
 */
package com.quaravel.jivemsglib.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.message.ui.ResDimensions;
import app.resource.ResDrawables;
import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;

import com.sollaRa.filesBase.filesListing.ClsFileAttachmentActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FileUtils {

    /**
     * These public static fields are shared by every caller in the process; whatever one caller
     * writes, every other caller reads.
     */
    public static int counter;
    public static String lastFileName = "";
    /**
     * saveAttachment creates its day folders under this directory; getSubdirectory returns null
     * while it is not an existing directory.
     */
    public static String baseDir = "";
    public static String lastPath = "";
    public static String pickerDirectory = "";

    public static ClsFileAttachmentActivity attachmentActivity;

    /**
     * Plain flags behind the getters and setters below. The setters store the value without
     * consulting the other flag and without showing either message.
     */
    public static boolean recording;
    public static boolean muted;

    public static String recordingMessage = "While audio recording is on you can't unmute";
    public static String muteMessage = "While unmute you can't record audio";

    public static String lastMessage = "";

    public static boolean isMuted(){
        return muted;
    }

    public static void setMuted(boolean on){
        muted = on;
    }

    public static boolean isRecording(){
        return recording;
    }

    public static void setRecording(boolean on){
        recording = on;
    }

    /**
     * Dispatches on the item's source type. A path is checked with File.exists, while a URI is
     * checked by actually opening a stream through canOpenUri. Any other type, or an exception
     * such as a null item, yields false.
     */
    public static boolean attachmentExists(FileItem attachment, Context context) {
        boolean result = false;

        try {
            if(attachment.getType() == FileSourceType.filepath){
                String path = attachment.getPath();
                File file = new File(path);
                result = file.exists();
            }
            else if(attachment.getType() == FileSourceType.fileUri){
                result = canOpenUri(context, attachment.getUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Loads the whole attachment into memory through readFileBytes or readUriBytes. An unknown
     * type or a failure gives a zero-length array, never null.
     */
    public static byte[] readAttachmentBytes(FileItem attachment, Context context) {
        byte[] result = new byte[0];

        try {
            if(attachment.getType() == FileSourceType.filepath){
                String path = attachment.getPath();
                result = readFileBytes(path);
            }
            else if(attachment.getType() == FileSourceType.fileUri){
                result = readUriBytes(Uri.parse(attachment.getUri()), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A new SimpleDateFormat is built on every call, so concurrent callers share no formatter. A
     * null date or an invalid pattern is caught and gives an empty string.
     */
    public static String formatDate(final Date date, String format) {
        String result = "";

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            result = simpleDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * A user id as messages carry it: without surrounding blanks, and "" for none.
     */
    public static String normalizeUserId(String userId) {
        return userId == null ? "" : userId.trim();
    }

    /**
     * Local time to the second as fourteen digits, so within one time zone these strings sort in
     * time order.
     */
    public static String getCurrentTimestamp() {
        String result = "";

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            result = simpleDateFormat.format(new Date());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Formats in UTC whatever the device zone is. Seconds and milliseconds are dropped, so
     * parseUtcDate on the result gives the time truncated to the minute.
     */
    public static String formatUtcDate(final Date date) {
        String utcDate = "";

        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            utcDate = utcFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return utcDate;
    }

    /**
     * Text that does not match dd-MM-yyyy HH:mm is caught, and the Date created above, the current
     * moment, is returned instead of null.
     */
    public static Date parseUtcDate(String utcDateTime) {
        Date date = new Date();

        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            date = utcFormat.parse(utcDateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public static String getFormattedDateTime(String format) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int amPm = calendar.get(Calendar.AM_PM);

        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Calendar.MONTH is zero-based, so it indexes the array directly, with January at 0.
        String monthName = monthNames[month];

        // Only minutes are padded. Hour 9, minute 5 gives "9:05" in the 24-hour form, not "09:05".
        String minutes = String.valueOf(minute);
        if (minutes.length() < 2) {
            minutes = "0" + minutes;
        }

        String year = new SimpleDateFormat("yy").format(Calendar.getInstance().getTime());

        // Only the exact string "d-M-y12" takes the 12-hour branch. The first test adds nothing
        // once the second holds, and every other string, "d-M-y24" included, falls through to the
        // 24-hour result.
        if (!format.contentEquals("d-M-y24") && format.contentEquals("d-M-y12")) {
            // HOUR is 0 at both midnight and noon
            String hours = "00";
            if (hour == 0) {
                if (amPm == Calendar.PM) {
                    hours = "12";
                }
            } else {
                hours = String.valueOf(hour);
            }
            // Hour 3 PM, minute 5 gives "3:05PM". At noon HOUR is 0 and AM_PM is PM, so hours
            // becomes "12"; at midnight it stays "00". Two spaces separate the date from the time.
            return day + "-" + monthName + "-" + year + "  " + hours + ":" + minutes + (amPm != 0 ? "PM" : "AM");
        }

        // 24-hour form: hour of day 15, minute 5 gives "15:05".
        return day + "-" + monthName + "-" + year + "  " + hourOfDay + ":" + minutes;
    }

    /**
     * Asks the provider for its DATA column. The result is null when the query gives no cursor,
     * the column is absent or the cursor has no rows. The finally block closes the cursor even if
     * reading throws.
     */
    public static String getRealPathFromUri(final Context context, final Uri uri) {
        final String[] projection = {MediaStore.Files.FileColumns.DATA};

        // Return the file's path.
        String filePath = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Creates parent directories as needed and overwrites an existing destination. IOExceptions
     * are only printed, so the destination's absolute path comes back whether or not the copy
     * succeeded.
     */
    public static String copyFile(File sourceFile, File destFile) {
        try {
            if (!destFile.getParentFile().exists())
                destFile.getParentFile().mkdirs();

            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel source = null;
            FileChannel destination = null;

            try {
                // Opening the FileOutputStream truncates the destination, so an earlier, longer
                // file leaves no trailing bytes after the transfer.
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                destination.transferFrom(source, 0, source.size());
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return destFile.getAbsolutePath();
    }

    /**
     * Falls back to the public Downloads directory when downloadsDir is null, empty, missing or
     * not a directory. Returns the copy's path, or null when sourcePath is null, the source does
     * not exist, or something throws before copyFile runs.
     */
    public static String saveFileToDownloads(String fileName, String sourcePath, String downloadsDir) {
        String result = null;

        try {
            if (downloadsDir == null || downloadsDir.length() <= 0){
                downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
            else {
                File dirCheck = new File(downloadsDir);
                if (!dirCheck.exists() || !dirCheck.isDirectory()) {
                    downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                }
            }

            if(sourcePath != null){
                // get the path of the file
                File sourceFile = new File(sourcePath);
                // The unique name is computed before the source's existence is checked. It is only
                // a name: nothing reserves it until copyFile creates the file.
                fileName = makeUniqueFileNameForDir(downloadsDir, fileName);
                String destinationPath = downloadsDir + "/" + fileName;
                if(sourceFile.exists()){
                    File destFile = new File(destinationPath);
                    try {
                        result = copyFile(sourceFile, destFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lower-cases the text from the last character with code 46 to the end, keeping that
     * character. A match at position 0, or no match at all, gives an empty string. A null fileName
     * throws out of this method because nothing here catches it.
     */
    public static String getFileExtension(String fileName) {
        String result = "";

        int idx = fileName.lastIndexOf(46);
        if (idx > 0 && idx < fileName.length())
            result = fileName.substring(idx).toLowerCase();
        return result;
    }

    /**
     * Creates only the last path segment (mkdir, not mkdirs), so it returns null when a parent is
     * missing. An existing path is returned as it is, even when it is a regular file;
     * getSubdirectory therefore checks isDirectory afterwards.
     */
    public static File ensureDirectory(String dir){

        File folder = new File(dir);
        if(!folder.exists()) {
            boolean mkdir = true;

            try {
                mkdir = folder.mkdir();
            }
            catch (SecurityException ex){
                ex.printStackTrace();
            }
            if(mkdir)
                return folder;
            else
                return null;
        }

        return folder;
    }

    /**
     * Requires dir to exist already, then creates dir/subDir one level deep if needed. Returns the
     * absolute path, or null when dir is missing, creation fails, or dir/subDir exists as a
     * regular file.
     */
    public static String getSubdirectory(String dir, String subDir) {
        String result = null;

        try {
            if(isExistingDirectory(dir)) {
                File destinationFolder;

                if(!isExistingDirectory(dir + "/" + subDir))
                    destinationFolder = ensureDirectory(dir + "/" + subDir);
                else
                    destinationFolder = new File(dir + "/" + subDir);

                if(destinationFolder != null && destinationFolder.exists() && destinationFolder.isDirectory()) {
                    result = destinationFolder.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Unlike getSubdirectory, a missing or empty dir is not an error: subDir is made under the
     * external storage root instead. The mkdir results are ignored, so the returned path may not
     * exist. An empty string comes back only if something throws.
     */
    public static String getOrCreateDirectory(String dir, String subDir) {
        String result = "";

        try {
            File folder;
            if(dir != null && dir.length() > 0){
                File dirCheck = new File(dir);
                if (!dirCheck.exists()) {
                    // Even with a leading "/", the child is resolved against the parent File, so
                    // the folder still nests under the external storage root.
                    folder = new File(Environment.getExternalStorageDirectory(), "/" + subDir);
                    if(!folder.exists()) {
                        folder.mkdir();
                    }
                }
                else{
                    folder = new File(dir + "/" + subDir);
                    if(!folder.exists()) {
                        folder.mkdir();
                    }
                }
            }
            else{
                folder = new File(Environment.getExternalStorageDirectory(), "/" + subDir);
                if(!folder.exists()) {
                    folder.mkdir();
                }
            }

            result = folder.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies in 4 KB blocks until read returns a non-positive count. The output file is opened
     * truncated and closed here. The input stream is left open for the caller to close, which
     * copyUriToFilesDir and copyUriToFile do with try-with-resources.
     */
    public static void writeStreamToFile(InputStream inputStream, File file)
    {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            out.flush();
        }
        catch (Exception ex){
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Names the copy after the provider's display name, reduced to its last path segment, and
     * places it directly inside getFilesDir.
     */
    public static File copyUriToFilesDir(Context context, Uri contentUri) {
        File file = null;

        try {
            File filesDir = context.getFilesDir();
            String displayName = new File(getDisplayName(context, contentUri)).getName();
            File target = new File(filesDir, displayName);
            // The canonical parent check rejects any name that would not land directly in
            // filesDir, and returns null before anything is written. A display name of ".."
            // resolves to filesDir's own parent. An empty name from a failed lookup makes the
            // target filesDir itself, whose parent differs.
            File targetParent = target.getCanonicalFile().getParentFile();
            if (targetParent == null || !targetParent.equals(filesDir.getCanonicalFile())) {
                return null;
            }
            // From here on a File is returned even when opening or copying the stream fails, so a
            // non-null result does not prove the content was written.
            file = target;
            try (InputStream inputStream = context.getContentResolver().openInputStream(contentUri)) {
                writeStreamToFile(inputStream, file);
            }
            catch (Exception ex) {
                Log.e("Save File", ex.getMessage());
                ex.printStackTrace();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return file;
    }

    /**
     * The Range suppression covers passing getString an index that getColumnIndex may report as
     * -1. A null cursor, a missing column or an empty result throws inside the try and gives an
     * empty string.
     */
    @SuppressLint("Range")
    public static String getDisplayName(Context context, Uri file) {
        String displayName = "";

        try {
            Cursor returnCursor = context.getContentResolver().query(file, null, null, null, null);
            // Get the file's display name from this cursor
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            displayName = returnCursor.getString(nameIndex);
            returnCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Follows the same query pattern as getDisplayName but reads OpenableColumns.SIZE. Any failure
     * gives 0, which looks the same as an empty file.
     */
    public static long getUriFileSize(Context context, Uri file) {
        long fileSize = 0;

        try {
            Cursor returnCursor = context.getContentResolver().query(file, null, null, null, null);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            fileSize = returnCursor.getLong(sizeIndex);
            returnCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileSize;
    }

    /**
     * Scales by display density and rounds to the nearest pixel. At density 2.0, 12.5 dp gives 25
     * px; at 1.5, 3 dp gives 4.5, which rounds to 5.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Checks small, normal, large and xlarge in that order, returning 3, 5, 6 or 7. A layout
     * matching none keeps 5, the same value as normal.
     */
    public static int getScreenType(Context context) {
        ScreenLayoutChecker checker = new ScreenLayoutChecker();

        int screenType = 5;

        if(checker.isSmallScreen(context)){
            screenType = 3;
        }
        else if(checker.isNormalScreen(context)){
            screenType = 5;
        }
        else if(checker.isLargeScreen(context)){
            screenType = 6;
        }
        else if(checker.isXLargeScreen(context)){
            screenType = 7;
        }

        return screenType;
    }

    /**
     * Picks a dimension resource by layout class. Small screens and any unmatched layout use the
     * phone value. The pixel size is rounded, and 0 comes back only if the lookup throws.
     */
    public static int getScreenDimension(Context context) {
        int screenDimension = 0;
        try {
            ScreenLayoutChecker checker = new ScreenLayoutChecker();

            if(checker.isNormalScreen(context)){
                screenDimension = Math.round(context.getResources().getDimension(ResDimensions.phone));
            }
            else if(checker.isLargeScreen(context)){
                screenDimension = Math.round(context.getResources().getDimension(ResDimensions.largephone));
            }
            else if(checker.isXLargeScreen(context)){
                screenDimension = Math.round(context.getResources().getDimension(ResDimensions.tablet));
            }
            else {
                screenDimension = Math.round(context.getResources().getDimension(ResDimensions.phone));
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return screenDimension;
    }
    /**
     * Matching is exact and case-sensitive. Of the names getFileCategory returns, "Documents",
     * "Drawings" and "Others" have no case here and get the generic icon. A null fileType throws
     * in the switch, is caught, and also gives the generic icon.
     */
    public static int getIconForType(String fileType){

        int drawableId = ResDrawables.fileOther;

        try {
            switch (fileType)
            {
                case "Pdfdocument":
                    drawableId = ResDrawables.filePdf;
                    break;
                case "Image":
                    drawableId = ResDrawables.fileImage;
                    break;
                case "Video":
                    drawableId = ResDrawables.fileVideo;
                    break;
                case "Audio":
                    drawableId = ResDrawables.fileAudio;
                    break;
                case "Animage":
                    drawableId = ResDrawables.fileAnimage;
                    break;
                case "HTML":
                    drawableId = ResDrawables.fileHtml;
                    break;
                case "Text":
                    drawableId = ResDrawables.fileText;
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return drawableId;
    }

    /**
     * Builds a bubble style; the arguments go in the order of FileUtil.buildConfig (margin, colour,
     * flip, shapes, offsets, tail, tail offsets, arrangement, corner count, corner, radius, outline,
     * corner style).
     */
    public static BubbleConfig buildConfig(float cornerRadius, int screenType, boolean fillParentWidth,
                                        BubbleShape primaryAlign, BubbleShape secondaryAlign, float paddingLeft, float paddingTop, BubbleTail secondarySpacing, float paddingRight, float paddingBottom,
                                        TailArrangement layout,
                                        int padding, BubbleCorner screenRotation, float aspectRatio, BubbleOutline itemSize, CornerStyle selectiontype){

        // The parameter names do not follow the setters they feed: cornerRadius goes to setMargin,
        // screenType to setColor, fillParentWidth to setFlipped, padding to setCornerCount and
        // aspectRatio to setCornerRadius.
        BubbleConfig itemStyle = new BubbleConfig();
        itemStyle.setMargin(cornerRadius);
        itemStyle.setColor(screenType);

        itemStyle.setFlipped(fillParentWidth);
        itemStyle.setShape(primaryAlign);
        itemStyle.setPreviousShape(secondaryAlign);
        itemStyle.setOffsetX(paddingLeft);
        itemStyle.setOffsetY(paddingTop);
        itemStyle.setTail(secondarySpacing);
        itemStyle.setTailOffsetX(paddingRight);
        itemStyle.setTailOffsetY(paddingBottom);

        itemStyle.setArrangement(layout);
        itemStyle.setCornerCount(padding);
        itemStyle.setCorner(screenRotation);
        itemStyle.setCornerRadius(aspectRatio);
        itemStyle.setOutline(itemSize);
        itemStyle.setCornerStyle(selectiontype);
        return itemStyle;
    }

    /**
     * Tries name_1.ext through name_100.ext, then falls back to a millisecond timestamp. If
     * "a.pdf" and "a_1.pdf" exist, the result is "a_2.pdf"; a name without a dot gets "_1" at its
     * end. Only a name is chosen here, so another writer can still take it before the file is
     * created.
     */
    public static String makeUniqueFileName(String dir, String fileName) {
        String path = fileName;
        try {
            File filePath = new File(dir, fileName);
            if(filePath.exists()){
                int index = fileName.lastIndexOf(".");
                if (index < 0) index = fileName.length();
                String newName = fileName.substring(0, index);
                String extension = fileName.substring(index);

                boolean flag = false;
                for (int i = 1; i <= 100; i++) {
                    path = newName + "_" + String.valueOf(i) + extension;
                    filePath = new File(dir, path);
                    if (!filePath.exists()) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    // The fallback name is used without an existence check. "a.pdf" with a_1
                    // through a_100 already taken becomes "a_" plus a 17-digit stamp plus ".pdf".
                    path = newName + "_" + FileUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS") + extension;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Used by saveFileToDownloads. Unlike makeUniqueFileName it tries only _1 through _99, and its
     * last resort appends the date in dd-MMM-yyyy form to the base name alone.
     */
    public static String makeUniqueFileNameForDir(String dir, String fileName) {
        String path = fileName;
        try {
            File filePath = new File(dir, fileName);
            if(filePath.exists()){
                // The name is split at the last dot, so earlier dots stay in the base name.
                int index = fileName.lastIndexOf(".");
                String[] nameExtension = {fileName.substring(0, index), fileName.substring(index + 1)};

                boolean flag = false;
                for (int i = 1; i < 100; i++) {
                    // If "report.v2.pdf" is taken, the first candidate is "report.v2_1.pdf".
                    path = nameExtension[0] + "_" + i + "." + nameExtension[1];
                    filePath = new File(dir, path);
                    if (!filePath.exists()) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    long timestamp = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(timestamp);
                    Date date = cal.getTime();

                    String newDate = formatDate(date, "dd-MMM-yyyy");
                    path = nameExtension[0] + "_" + newDate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * The extension must include its leading dot: ".pdf" matches, but "pdf" gives "Others". A null
     * extension throws, is caught, and gives an empty string.
     */
    public static String getFileCategory(String extension) {
        String result = "";

        try {
            String[] fileTypes = {
                    "Image",
                    "Video",
                    "Audio",
                    "HTML",
                    "Documents",
                    "Drawings",
                    "Text",
                    "Animage"};

            String[] suffixes = {
                    ".jpeg",
                    ".jpg",
                    ".gif",
                    ".bmp",
                    ".png",
                    ".mov",
                    ".mp4",
                    ".avi",
                    ".mp3",
                    ".wav",
                    ".wma",
                    ".html",
                    ".xml",
                    ".htm",
                    ".doc",
                    ".docx",
                    ".ppt",
                    ".pptx",
                    ".xls",
                    ".xlsx",
                    ".ods",
                    ".pdf",
                    ".3ds",
                    ".dwg",
                    ".dwf",
                    ".txt",
                    ".text"
            };

            // Parallel to suffixes: entry i is the index into fileTypes for suffixes[i], so both
            // arrays must keep the same length and order. ".GIF" lower-cases to ".gif" at index 2,
            // whose entry 7 selects "Animage"; ".jpg" at index 1 maps to 0, "Image".
            int[] TypeSuffixes = {
                    0,//".jpeg"
                    0,//".jpg"
                    7,//".gif"
                    0,//".bmp"
                    0,//".png"

                    1,//".mov"
                    1,//".mp4"
                    1,//".avi"
                    2,//".mp3"
                    2,//".wav"

                    2,//".wma"
                    3,//".html"
                    3,//".xml"
                    3,//".htm"
                    4,//".doc"

                    4,//".docx"
                    4,//".ppt"
                    4,//".pptx"
                    4,//".xls"
                    4,//".xlsx"

                    4,//".ods"
                    4,//".pdf"
                    5,//".3ds"
                    5,//".dwg"
                    5,//".dwf"

                    6,//".txt"
                    6//".text"
            };

            // The linear search stops at the first match. pos stays -1 when nothing matches, and
            // that selects "Others".
            int pos = -1;
            String ext = extension.toLowerCase();
            for (int i = 0; i < suffixes.length; i++) {
                if (ext.contentEquals(suffixes[i])) {
                    pos = i;
                    break;
                }
            }

            result = (pos != -1) ?  fileTypes[TypeSuffixes[pos]] : "Others";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null path, a missing path and a regular file all give false.
     */
    public static boolean isExistingDirectory(String dir) {
        boolean flag = false;

        if(dir != null) {
            File folder = new File(dir);
            if(folder.exists() && folder.isDirectory()) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Decodes in two passes. A bounds-only pass reads the source size, the target is fitted inside
     * width by height with the aspect ratio kept, and a second pass decodes with a sample size.
     * Both passes use the same source order: URI, then a non-empty path, then the resource id.
     * Returns null when width or height is not positive, the bounds pass reports no size, or
     * anything throws.
     */
    public static Bitmap decodeScaledBitmap(Activity obj, String imagePath, Uri resourceUri, int resFileId, int width, int height) {

        Bitmap bitmap = null;

        try {
            if (width > 0 && height > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Equal source and target densities turn off density scaling, so only inSampleSize
                // shrinks the image.
                options.inDensity = obj.getResources().getDisplayMetrics().densityDpi;
                options.inTargetDensity = obj.getResources().getDisplayMetrics().densityDpi;

                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // With inJustDecodeBounds set, the decode calls below return no pixels and only
                // fill outWidth and outHeight.
                options.inJustDecodeBounds = true;
                options.inDither = true;

                if(resourceUri != null)
                {
                    InputStream _is = obj.getContentResolver().openInputStream(resourceUri);
                    BitmapFactory.decodeStream(_is, null, options);
                    _is.close();
                }
                else if(imagePath != null && imagePath.length() > 0) {
                    BitmapFactory.decodeFile(imagePath, options);
                }
                else {
                    BitmapFactory.decodeResource(obj.getResources(), resFileId, options);
                }

                int destinationWidth = width;
                int destinationHeight = height;

                int sourceHeight = options.outHeight;
                int sourceWidth = options.outWidth;

                if (sourceHeight > 0 && sourceWidth > 0) {
                    float ogAspectRatio = (float) sourceWidth / (float) sourceHeight;
                    float destinationAspectRatio = (float) destinationWidth / (float) destinationHeight;

                    // Example: a 4000x3000 source in a 1000x1000 box has ratio 1.33, above 1.0, so
                    // the width stays 1000 and the height becomes 3000 * 0.25 = 750. A source that
                    // fits both ways keeps its own size and is never enlarged.
                    if (sourceHeight > destinationHeight || sourceWidth > destinationWidth) {
                        // When the two ratios are equal, neither branch runs and the requested
                        // width and height are kept as they are.
                        if (ogAspectRatio < destinationAspectRatio) {
                            float divisor = (float) destinationHeight / (float) sourceHeight;
                            destinationWidth = (int) ((sourceWidth * divisor));

                        } else if (ogAspectRatio > destinationAspectRatio) {
                            float divisor = (float) destinationWidth / (float) sourceWidth;
                            destinationHeight = (int) ((sourceHeight * divisor));
                        }
                    } else {
                        destinationWidth = sourceWidth;
                        destinationHeight = sourceHeight;
                    }

                    // For the 1000x750 target above, both ratios round to 4 and 750,000 sampled
                    // pixels stay under the 1,500,000 cap, so the sample size is 4.
                    options.inSampleSize = calculateSampleSize(options, destinationWidth, destinationHeight);

                    options.inJustDecodeBounds = false;

                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    options.inTempStorage = new byte[16 * 1024];

                    // The URI is opened a second time because the bounds pass consumed and closed
                    // the first stream.
                    if(resourceUri != null)
                    {
                        InputStream _is = obj.getContentResolver().openInputStream(resourceUri);
                        bitmap = BitmapFactory.decodeStream(_is, null, options);
                        _is.close();
                    }
                    else if(imagePath != null && imagePath.length() > 0) {
                        bitmap = BitmapFactory.decodeFile(imagePath, options);
                    }
                    else {
                        bitmap = BitmapFactory.decodeResource(obj.getResources(), resFileId, options);
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Starts from the smaller rounded ratio of source to requested size, then raises it until the
     * sampled pixel count is at most twice the requested count. Example: a 4000x1000 source for a
     * 1000x1000 request gives ratios 1 and 4, so 1. Its 4,000,000 pixels exceed the 2,000,000 cap;
     * at 2 the count is 1,000,000, so 2 is returned.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;

        if (outHeight > height || outWidth > width) {

            // Calculate ratios of height and width to requested height and
            // width
            try {
                final int heightRatio = Math.round((float) outHeight / (float) height);
                final int widthRatio = Math.round((float) outWidth / (float) width);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to
                // the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } catch (Exception ex) {
                ex.printStackTrace();
                return inSampleSize;
            }
        }

        final float totalPixels = outWidth * outHeight;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = width * height * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Sizes the array from File.length cast to int and fills it with one read call. A missing file
     * has length 0, so once the open fails the result is a zero-length array.
     */
    public static byte[] readFileBytes(String filePath)
    {
        byte[] bytes = {};
        try {

            File file = new File(filePath);
            int size = (int) file.length();
            bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            }
            catch (IOException ex){
                ex.printStackTrace();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Gathers the stream in memory in 1 KB reads until end of stream. The result is assigned only
     * after the loop, so any failure, including a null stream from the resolver, gives a
     * zero-length array rather than partial data.
     */
    public static byte[] readUriBytes(Uri fileUri, Context context)
    {
        byte[] bytes = {};
        try {
            InputStream iStream = context.getContentResolver().openInputStream(fileUri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = iStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            bytes = byteBuffer.toByteArray();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return bytes;
    }
    /**
     * The four known types share one limit, 104857600 bytes, the same 100 * 1024 * 1024 that
     * validateFileSize uses. Any other type string passes at any positive size, and a missing file
     * returns false. Toasts are shown from here, so the caller's thread must be able to show one.
     */
    public static boolean validateFileSizeByType(String fileType, String filePath, Context context){
        boolean valiation = false;
        try {
            File file = new File(filePath);
            long fileSize = 0;
            if(file.exists()){
                fileSize = file.length();
                // A zero-length file returns at once with its own message, so the size-limit toast
                // below is not shown as well.
                if(fileSize <= 0){
                    Toast.makeText(context, "File size is 0 kb", Toast.LENGTH_LONG).show();
                    return false;
                }
                if(fileType.contentEquals("photo")) {
                    if(fileSize <= 104857600L) {
                        valiation = true;
                    }
                }
                else if(fileType.contentEquals("video")) {
                    if(fileSize <= 104857600L) {
                        valiation = true;
                    }
                }
                else if(fileType.contentEquals("audio")) {
                    if(fileSize <= 104857600L) {
                        valiation = true;
                    }
                }
                else if(fileType.contentEquals("other")) {
                    if(fileSize <= 104857600L) {
                        valiation = true;
                    }
                }
                else {
                    valiation = true;
                }
            }
            if(valiation == false)
                Toast.makeText(context, "File size is large", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return valiation;
    }

    /**
     * Compares the lower-cased text after the last character with code 46 against fixed lists. The
     * result is always "photo", "video" or "other", which are keys validateFileSizeByType checks;
     * "audio" is never produced.
     */
    public static String classifyFileExtension(String fileName)
    {
        String extension = "";
        String type = "other";

        int idx = fileName.lastIndexOf(46);
        if (idx > 0 && idx < fileName.length())
            extension = fileName.substring(idx + 1).toLowerCase();

        if(extension.equals("gif") || extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) { //photo
            type = "photo";
        }
        else if(extension.equals("mp4")) {//video
            type = "video";
        }
        else {
            type = "other";
        }

        return type;
    }

    /**
     * Having nothing to delete counts as success: a null or missing file returns true. False comes
     * only from File.delete failing.
     */
    public static boolean deleteFile(File file){
        boolean deleted = true;
        try{
            if(file != null && file.exists()){
                deleted = file.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Creates the file at path, then streams the URI's content into it. The File is returned even
     * when the copy fails; null comes back only if path is null.
     */
    public static File copyUriToFile(Context context, Uri uri, String path){
        File file = null;

        try {
            file = new File(path);
            if(!file.exists()) {
                file.createNewFile();
            }

            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                writeStreamToFile(inputStream, file);
            }
            catch (Exception ex) {
                Log.e("Save File", ex.getMessage());
                ex.printStackTrace();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return file;
    }

    /**
     * The copy goes to baseDir/yyyyMMdd/<messageId><extension>. Message "m42" with "photo.JPG"
     * becomes "m42.JPG", or "m42_1.JPG" if that already exists; the extension keeps its case, and
     * a fileName without a dot gives none. The returned item points at the target path even when
     * there was nothing to copy or the copy failed.
     */
    public static FileItem saveAttachment(FileItem fileAttachment, String fileName, String messageId, Context context) {

        FileItem attachment = null;
        try {
            // The day folder is named from the device's local date, not UTC.
            Date ts = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String timeStamp = simpleDateFormat.format(ts);
            int index = fileName.lastIndexOf(".");
            String extension = index < 0 ? "" : fileName.substring(index);

            fileName = messageId + extension;
            // getSubdirectory creates the day folder under baseDir when it is missing.
            String path = FileUtils.getSubdirectory(FileUtils.baseDir, timeStamp);

            fileName = makeUniqueFileName(path, fileName);
            String targetPath = path + "/" + fileName;
            File targetfile = new File(path, fileName);

            if(fileAttachment != null) {
                if(fileAttachment.getType()== FileSourceType.filepath){
                    File sourcefile = new File(fileAttachment.getPath());
                    FileUtils.copyFile(sourcefile, targetfile);
                }
                else if(fileAttachment.getType() == FileSourceType.fileUri){
                    Uri fileUri = Uri.parse(fileAttachment.getUri());

                    copyUriToFile(context, fileUri, targetPath);
                }
            }

            attachment = new FileItem();
            attachment.setType(FileSourceType.filepath);
            attachment.setPath(targetPath);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return attachment;
    }

    /**
     * Takes the text after the last "/": "a/b/c.txt" gives "c.txt". A path without a slash comes
     * back whole, and one ending in "/" gives an empty string. A null path also gives an empty
     * string through the caught exception.
     */
    public static String getFileName(String path) {
        String fileName = "";
        try {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * content: URIs ask their provider. Any other scheme, such as the file: URIs that
     * exportToMediaStore builds, is looked up by the lower-cased extension in the URI text. null
     * means the type is unknown or the lookup threw.
     */
    public static String getMimeType(Uri uri, Context context) {
        String mimeType = null;

        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return mimeType;
    }

    /**
     * Measures the attachment by reading all of it into memory, so the cost grows with the file.
     * An unreadable attachment measures 0.
     */
    public static long getAttachmentSize(FileItem attachment, Context context){
        long fileSize = 0;

        byte[] bytes = FileUtils.readAttachmentBytes(attachment, context);
        fileSize = bytes.length;

        return fileSize;
    }

    /**
     * Accepts 1 byte up to 104,857,600 bytes inclusive; the constant is computed in int, which
     * holds it. Zero or negative sizes and oversized files each show their own toast and return
     * false.
     */
    public static boolean validateFileSize(Context context, long fileSize) {
        boolean valiation = false;
        try {
            if(fileSize > 0 && fileSize <= (100 * 1024 * 1024)){
                valiation = true;
            }
            else {
                if (fileSize <= 0){
                    Toast.makeText(context, "File size is 0 kb", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(context, "File size is large", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return valiation;
    }

    /**
     * Gives 0 for a missing path, which looks the same as an empty file.
     */
    public static long getFileSize(String url)
    {
        long fileSize = 0;
        try {
            File file = new File(url);
            if (file.exists()) {
                fileSize = file.length();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Publishes a copy in the shared Downloads collection from a new background thread and returns
     * at once, without reporting success. The work runs only on API level 29 (Q) and later; on
     * older versions the thread does nothing.
     */
    public static void exportToMediaStore(Context context, String filename, File sourceFile, boolean deleteSourceAfterCopy)
    {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    ContentResolver resolver = context.getContentResolver();

                    long size = sourceFile.length();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        ContentValues values = new ContentValues();
                        // IS_PENDING true hides the new row from other apps while the bytes are
                        // written. DATE_ADDED is in seconds, hence the division by 1000.
                        values.put(MediaStore.Downloads.INSTANCE_ID, System.currentTimeMillis());
                        values.put(MediaStore.Downloads.DISPLAY_NAME, filename);
                        values.put(MediaStore.Downloads.MIME_TYPE, getMimeType(Uri.fromFile(sourceFile),context));
                        values.put(MediaStore.Downloads.SIZE, size);
                        values.put(MediaStore.Downloads.IS_PENDING, true);
                        values.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

                        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                        Uri uri = resolver.insert(collection, values);

                        boolean copied = false;
                        if (uri != null) {
                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            try {
                                inputStream = new FileInputStream(sourceFile);

                                outputStream = resolver.openOutputStream(uri);

                                final byte[] buffer = new byte[16384];
                                int bytesRead = 0;
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                // copied is set only after the whole stream has been written, so
                                // the source is deleted only after a complete copy.
                                copied = true;
                            }
                            catch (IOException ex){
                                ex.printStackTrace();
                            }
                            finally {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }

                                    // The source is removed only when the caller asked for it and
                                    // the copy finished, after both streams are closed.
                                    if(deleteSourceAfterCopy && copied){
                                        if(sourceFile != null && sourceFile.exists()){
                                            sourceFile.delete();
                                        }
                                    }
                                }
                                catch (IOException ioException) {
                                    ioException.printStackTrace();
                                }
                            }
                        }
                        if(deleteSourceAfterCopy && copied){
                            if(sourceFile != null && sourceFile.exists()){
                                sourceFile.delete();
                            }
                        }

                        // Release the "pending" status so that other apps can see the file.
                        if (uri != null) {
                            // The same values are sent again with IS_PENDING now false. This runs
                            // whenever a row was inserted, even if the copy did not finish.
                            values.put(MediaStore.Downloads.IS_PENDING, false);
                            resolver.update(uri, values, null, null);
                        }
                    }
                }
            });
            thread.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * colorId is a colour resource id that ContextCompat resolves. The same colour is applied to
     * every state of the button, and a null button is ignored.
     */
    public static void setToggleTextColor(Context context, ToggleButton toggleButton, int colorId) {
        try {
            if(toggleButton != null){
                toggleButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * windowToken must belong to the window whose keyboard should close. Failures, such as a
     * missing input method service, are caught and printed.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tests access by opening and closing a stream, without reading any content. A null or empty
     * string, an unparsable URI, a permission error and a null stream all give false.
     */
    public static boolean canOpenUri(Context contxt, String uriString) {
        if (uriString == null || uriString.length() <= 0)
            return false;

        try {
            ContentResolver contentResolver = contxt.getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(Uri.parse(uriString));
            inputStream.close();
        } catch (Exception e) {
            return false;
        }

        // not empty, can open it!
        return true;
    }

    /**
     * Only more than 225 characters counts as long, so exactly 225 does not. A null text gives
     * false through the caught exception.
     */
    public static boolean isTextTooLong(String text) {
        boolean isLong = false;

        try {

            if(text.length() > 225){
                isLong = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLong;
    }

    // Splits the text into parts of about dataChunkSize characters, keeping <b>/<i> tags
    // balanced in every part and known html entities of length barrier unbroken.
    public static ArrayList<String> splitHtmlText(String htmlText, int dataChunkSize, int barrier, ArrayList<String> htmlEntities) {
        ArrayList<String> result = new ArrayList<String>();

        try {
            boolean isPartEnded = false;
            int i = 0;
            // These hold the nesting depths of <i> and <b>. Only the first opening tag of a run,
            // and the closing tag that brings the depth back to 0, are written, so <b><b>x</b></b>
            // comes out as <b>x</b>. A closing tag met at depth 0 is copied through unchanged.
            int unmatchedOpeningItalicTags = 0;
            int unmatchedOpeningBoldTags = 0;

            // These flags record whether the current part has an open <b> or <i>. They decide
            // which tags are closed at the end of a part and reopened at the start of the next.
            boolean isOpeningBoldTagAdded = false;
            boolean isOpeningItalicTagAdded = false;

            StringBuilder sb = new StringBuilder("");

            String oTag = "<i>";
            String mTag = "</i>";

            String oBTag = "<b>";
            String mBTag = "</b>";

            while (i < htmlText.length()) {
                String htmlEntity = "";

                // Each tag test first checks that enough characters remain, so substring cannot
                // run past the end of the text.
                if (i + oTag.length() <= htmlText.length() && htmlText.substring(i, i + oTag.length()).equals(oTag)) {
                    unmatchedOpeningItalicTags++;
                    if (!isOpeningItalicTagAdded) {
                        isOpeningItalicTagAdded = true;
                        sb.append(oTag);
                    }
                    i = i + oTag.length();
                } else if (i + mTag.length() <= htmlText.length() && htmlText.substring(i, i + mTag.length()).equals(mTag)) {
                    if (unmatchedOpeningItalicTags > 0) {
                        unmatchedOpeningItalicTags--;
                        if (unmatchedOpeningItalicTags == 0) {
                            isOpeningItalicTagAdded = false;
                            sb.append(mTag);
                        }
                    }
                    else{
                        sb.append(mTag);
                    }

                    i = i + mTag.length();
                } else if (i + oBTag.length() <= htmlText.length() && htmlText.substring(i, i + oBTag.length()).equals(oBTag)) {
                    unmatchedOpeningBoldTags++;
                    if (!isOpeningBoldTagAdded) {
                        isOpeningBoldTagAdded = true;
                        sb.append(oBTag);
                    }
                    i = i + oBTag.length();
                } else if (i + mBTag.length() <= htmlText.length() && htmlText.substring(i, i + mBTag.length()).equals(mBTag)) {
                    if (unmatchedOpeningBoldTags > 0) {
                        unmatchedOpeningBoldTags--;
                        if (unmatchedOpeningBoldTags == 0) {
                            isOpeningBoldTagAdded = false;
                            sb.append(mBTag);
                        }
                    }
                    else{
                        sb.append(mBTag);
                    }
                    i = i + mBTag.length();
                }
                else if (i + barrier <= htmlText.length() && htmlText.substring(i, i + 2).equals("&#") && htmlText.substring(i + barrier - 1, i + barrier).equals(";") && htmlEntities.contains(htmlText.substring(i, i + barrier))) {
                    // An entity is kept whole only if it starts with "&#", has ";" as its
                    // barrier-th character and is listed in htmlEntities. Anything else, including
                    // a listed entity of another length, is copied one character at a time and may
                    // be split across parts.
                    htmlEntity = htmlText.substring(i, i + barrier);
                    sb.append(htmlEntity);

                    i += barrier;
                }
                else {
                    char c = htmlText.charAt(i);
                    htmlEntity += c;

                    sb.append(htmlEntity);
                    i += 1;
                }

                // Size counts the part as built, tags included, and is checked only after a whole
                // token, so a part can pass dataChunkSize. Example with dataChunkSize 5 and
                // "<b>hello world</b>": "<b>he" reaches 5 and becomes "<b>he</b>", the next part
                // starts as "<b>", and the text ends as six parts: "<b>he</b>", "<b>ll</b>", "<b>o
                // </b>", "<b>wo</b>", "<b>rl</b>", "<b>d</b>".
                if (sb.length() >= dataChunkSize) {
                    isPartEnded = false;

                    // Tags right after the cut are consumed into the ending part before it is
                    // closed, so a closing tag there ends this part instead of opening an empty
                    // one. Bold is tested before italic here, the reverse of the main loop.
                    while(isPartEnded == false && i < htmlText.length()) {
                        if (i + oBTag.length() <= htmlText.length() && htmlText.substring(i, i + oBTag.length()).equals(oBTag)) {
                            unmatchedOpeningBoldTags++;
                            if (!isOpeningBoldTagAdded) {
                                isOpeningBoldTagAdded = true;
                                sb.append(oBTag);
                            }
                            i = i + oBTag.length();
                        } else if (i + mBTag.length() <= htmlText.length() && htmlText.substring(i, i + mBTag.length()).equals(mBTag)) {
                            if (unmatchedOpeningBoldTags > 0) {
                                unmatchedOpeningBoldTags--;
                                if (unmatchedOpeningBoldTags == 0) {
                                    isOpeningBoldTagAdded = false;
                                    sb.append(mBTag);
                                }
                            }
                            else {
                                sb.append(mBTag);
                            }
                            i = i + mBTag.length();
                        }
                        else if (i + oTag.length() <= htmlText.length() && htmlText.substring(i, i + oTag.length()).equals(oTag)) {
                            unmatchedOpeningItalicTags++;
                            if (!isOpeningItalicTagAdded) {
                                isOpeningItalicTagAdded = true;
                                sb.append(oTag);
                            }
                            i = i + oTag.length();
                        } else if (i + mTag.length() <= htmlText.length() && htmlText.substring(i, i + mTag.length()).equals(mTag)) {
                            if (unmatchedOpeningItalicTags > 0) {
                                unmatchedOpeningItalicTags--;
                                if (unmatchedOpeningItalicTags == 0) {
                                    isOpeningItalicTagAdded = false;
                                    sb.append(mTag);
                                }
                            }
                            else{
                                sb.append(mTag);
                            }

                            i = i + mTag.length();
                        }
                        else{
                            isPartEnded = true;
                        }
                    }

                    // Open tags are closed bold first, then italic, and reopened below in the same
                    // order, so each part carries its own formatting.
                    if(isOpeningBoldTagAdded){
                        sb.append(mBTag);
                    }
                    if(isOpeningItalicTagAdded){
                        sb.append(mTag);
                    }

                    result.add(sb.toString());
                    // sb stays null when the text is exhausted here, and the outer loop then ends
                    // because i has reached the end.
                    sb = null;

                    if(i < htmlText.length()) {
                        sb = new StringBuilder("");

                        if(isOpeningBoldTagAdded){
                            sb.append(oBTag);
                        }
                        if(isOpeningItalicTagAdded){
                            sb.append(oTag);
                        }
                    }
                }
                else if(i >= htmlText.length()){
                    // The last part is added only when it holds something. For an empty htmlText
                    // the loop never runs and the list is empty.
                    if(sb.length() > 0) {
                        result.add(sb.toString());
                    }
                    sb = null;
                }
            }

        } catch (Exception ex) {
            // An exception returns the parts completed so far.
            ex.printStackTrace();
        }

        return result;
    }

}

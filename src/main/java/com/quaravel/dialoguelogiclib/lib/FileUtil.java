/*
 * Static helpers for dates, file storage, content URIs, HTML text and small UI tasks. Lists of
 * MenuNode objects are stored as Java-serialized files named by yyyyMMdd keys. archiveList and
 * setBaseDirectory create the archive folder and set the shared static archiveDir, which
 * loadSavedFile and the live branch of loadListByType later read. spannedToHtml runs a Spanned
 * through an Html round trip, with bold, italic and a numeric-entity prefix hidden behind
 * placeholders, while textToSpanned builds a Spanned from plain text with a similar placeholder
 * scheme. Many methods catch their own exceptions and return null, an empty string, zero or an
 * empty list, so callers must detect failure from those values; saveToDownloads and
 * clearFilesInDir work on a new thread and return at once.
 */
package com.quaravel.dialoguelogiclib.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * All members are static, and the public static fields act as process-wide settings that any
 * caller can read or change.
 */
public class FileUtil {
    public static int timeoutMs = 30000;
    public static String appDirectory;
    public static int appId;

    public static String tempPath;
    public static String baseUrl = api.request.BackendSetting.url("https://api.chatserver.example");

    /**
     * Absolute path of the archive folder, set only by setBaseDirectory once that folder exists.
     * It is read by loadSavedFile, archiveList and the live branch of loadListByType; until it is
     * set, isExistingDirectory(null) returns false, so those readers find nothing.
     */
    public static String archiveDir;
    public static int requestCount = 0;

    /**
     * Builds the current local time as day-Mon-yy, two spaces, then hour:minute. "d-M-y12" gives a
     * 12-hour form with an AM or PM suffix; "d-M-y24" and any other string give the 24-hour form.
     * Day and hour are not zero-padded, minutes always are, and month names are fixed English
     * abbreviations whatever the locale.
     */
    public static String formatTimestamp(String format){
        Calendar calendarObject = Calendar.getInstance();
        int mHour12, mHour24, mMinute;
        int mDate, mMonth, mYear;
        mHour12 = calendarObject.get(Calendar.HOUR);        // 12 hour clock
        mHour24 = calendarObject.get(Calendar.HOUR_OF_DAY); // 24 hour clock
        mMinute = calendarObject.get(Calendar.MINUTE);
        mDate = calendarObject.get(Calendar.DATE);
        mMonth = calendarObject.get(Calendar.MONTH);
        mYear = calendarObject.get(Calendar.YEAR);
        int mA = calendarObject.get(Calendar.AM_PM);
        // Month starts with 0
        String sMonth = "";
        switch (mMonth){
            case 0: sMonth = "Jan"; break;
            case 1: sMonth = "Feb"; break;
            case 2: sMonth = "Mar"; break;
            case 3: sMonth = "Apr"; break;
            case 4: sMonth = "May"; break;
            case 5: sMonth = "Jun"; break;
            case 6: sMonth = "Jul"; break;
            case 7: sMonth = "Aug"; break;
            case 8: sMonth = "Sep"; break;
            case 9: sMonth = "Oct"; break;
            case 10: sMonth = "Nov"; break;
            case 11: sMonth = "Dec"; break;
        }

        String sMinute = String.valueOf(mMinute);
        // Pads single-digit minutes, e.g. 7 becomes "07"; values 10 to 59 already have two digits
        // and keep them.
        if(String.valueOf(mMinute).length() < 2){
            switch (sMinute) {
                case "0":
                    sMinute =    "00";
                    break;
                case "1":
                    sMinute =    "01";
                    break;
                case "2":
                    sMinute =    "02";
                    break;
                case "3":
                    sMinute =    "03";
                    break;
                case "4":
                    sMinute =    "04";
                    break;
                case "5":
                    sMinute =    "05";
                    break;
                case "6":
                    sMinute =    "06";
                    break;
                case "7":
                    sMinute =    "07";
                    break;
                case "8":
                    sMinute =    "08";
                    break;
                case "9":
                    sMinute =    "09";
                    break;
            }
        }

        // The year comes from a second Calendar instance, cut to two digits by the "yy" pattern.
        DateFormat dateFormat = new SimpleDateFormat("yy");
        Calendar cal = Calendar.getInstance();
        String sYear = dateFormat.format(cal.getTime());

        if(format.contentEquals("d-M-y24")) {
            //24 hour
            return mDate + "-" + sMonth + "-" + sYear + "  " + mHour24 + ":" + sMinute;
        }
        else if(format.contentEquals("d-M-y12")) {
            String sHour = String.valueOf(mHour12);
            // Calendar.HOUR reports 0 for both midnight and noon, so AM shows "00" and PM shows
            // "12": 00:07 prints as "00:07AM", 12:07 as "12:07PM", and 15:07 as "3:07PM".
            if(mHour12 == 0) {
                sHour = "00";
                String sA = mA == 0 ? "AM" : "PM";
                if(sA.contentEquals("PM")){
                    sHour = "12";
                }
            }
            //12 hour
            return mDate + "-" + sMonth + "-" + sYear + "  " + sHour + ":" + sMinute + (mA == 0 ? "AM" : "PM");
        }
        // Any format other than the two recognised ones falls back to the 24-hour layout.
        return mDate + "-" + sMonth + "-" + sYear + "  " + mHour24 + ":" + sMinute;
    }

    /**
     * Turns a "dd-MMM-yy HH:mm" string into a yyyyMMdd key, parsing the month name in the default
     * locale. When parsing fails, date stays null and formatting it throws; the outer catch turns
     * that into an empty string.
     */
    public static String parseToDateKey(String sDate){
        try {
            String pattern = "dd-MMM-yy HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date date = null;
            try {
                date = sdf.parse(sDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String timeFormat = "yyyyMMdd";
            SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat);
            String sTime = timeSdf.format(date);
            return sTime;
        } catch (Exception e){
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * Same conversion as parseToDateKey but with no outer catch, so when parsing fails, the
     * exception raised by formatting the null date reaches the caller instead of becoming an empty
     * string.
     */
    public static String parseToDateKeySafe(String sDate){
        String pattern = "dd-MMM-yy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String timeFormat = "yyyyMMdd";
        SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat);
        String sTime = timeSdf.format(date);
        return sTime;
    }

    /**
     * Reformats a date string from one SimpleDateFormat pattern to another; e.g. from "HH:mm" to
     * "hh:mm a", "14:05" becomes "02:05 PM" under an English locale. If parsing fails, saveDate
     * stays null and the exception from format reaches the caller.
     */
    public static String convertDate(String fromFormat, String toFormat, String date){
        String pattern = fromFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date saveDate = null;
        try {
            saveDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dFormat = toFormat;
        SimpleDateFormat dateSdf = new SimpleDateFormat(dFormat);
        String sDate = dateSdf.format(saveDate);
        return sDate;
    }

    /**
     * Expects a 1-based month, as getDateKey passes it, and returns "dd MMM yyyy" with a
     * zero-padded day and the month name in the default locale; day 5, month 3 gives "05 Mar" plus
     * the year under an English locale. Parsing is lenient, so out-of-range parts roll over
     * instead of failing.
     */
    private static String formatDisplayDate(int mYear, int mMonth, int mDay) {
        String dateSaved = mDay + " " + mMonth + " " + mYear;
        String pattern = "dd MM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date saveDate = null;
        try {
            saveDate = sdf.parse(dateSaved);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dFormat = "dd MMM yyyy";
        SimpleDateFormat dateSdf = new SimpleDateFormat(dFormat);
        String sDate = dateSdf.format(saveDate);
        return sDate;
    }

    /**
     * Copies the content behind a URI into the app's private files directory, under the provider's
     * display name. Returns null when the name is rejected or something fails before the target is
     * chosen. Once the target is chosen, the File is returned even if copying stopped part way,
     * because writeStreamToFile handles its own errors.
     */
    public static File copyUriToFilesDir(final Context context, final Uri uri){
        File outputFile = null;
        try {
            final File filesDir = context.getFilesDir();
            // getName keeps only the last path component, so a display name containing slashes
            // cannot name a subfolder.
            final String fileName = new File(getDisplayName(context, uri)).getName();
            final File candidate = new File(filesDir.getPath() + File.separatorChar + fileName);
            // Comparing canonical paths rejects names that resolve outside filesDir, such as "..",
            // whose canonical parent is filesDir's own parent; the IOException goes to the outer
            // catch and null is returned.
            final File candidateParent = candidate.getCanonicalFile().getParentFile();
            if (candidateParent == null || !candidateParent.equals(filesDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            outputFile = candidate;
            // try-with-resources closes the input stream, which writeStreamToFile leaves open.
            try (final InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                writeStreamToFile(inputStream, outputFile);
                return outputFile;
            } catch (final Exception ex) {
                Log.e("Save File", ex.getMessage());
                ex.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return outputFile;
    }

    /**
     * Copies a URI's content to an explicit path, creating the file first so that it exists even
     * when the URI cannot be opened. outputFile is assigned before anything can fail, so any
     * non-null path yields a non-null File whether or not bytes were copied; the return value does
     * not tell success from failure.
     */
    public static File copyUriToFile(final Context context, final Uri uri, String path) {

        File outputFile = null;
        try {
            outputFile = new File(path);

            // createNewFile throws when the parent folder is missing; the outer catch then returns
            // the File that was never created.
            if(!outputFile.exists())
                outputFile.createNewFile();

            InputStream inputStream;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (final Exception ex) {
                Log.e("Save File", ex.getMessage());
                ex.printStackTrace();
                return outputFile;
            }

            // Wrapping the already-open stream in a resource block makes sure it is closed after
            // the copy.
            try (final InputStream inputStream1 = inputStream) {
                writeStreamToFile(inputStream1, outputFile);
                return outputFile;
            } catch (final Exception ex) {
                Log.e("Save File", ex.getMessage());
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputFile;
    }

    /**
     * Copies the whole stream into the file in 4096-byte chunks, truncating any existing content.
     * With a non-empty buffer, read blocks until at least one byte or end of stream, so the loop
     * ends on -1. The input stream stays open for the caller to close, and errors are logged and
     * swallowed, which can leave a partly written file.
     */
    public static void writeStreamToFile(final InputStream inputStream,  final File outputFile ) {
        try (final OutputStream out = new FileOutputStream(outputFile)) {
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (final Exception ex) {
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns the named folder under the app's files directory, creating a single level with mkdir
     * when absent. The File comes back whether or not mkdir succeeded, so callers check exists
     * before using it.
     */
    public static File getOrCreateFilesDir(Context context, String filesDirname){
        File file = null;
        try {
            final File outputDir = new File(context.getFilesDir(), filesDirname);
            file = outputDir;
            if(!outputDir.exists())
                outputDir.mkdir();
        } catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Deletes the regular files directly inside the named folder of the app's files directory. The
     * work runs on a new thread, so the method returns before deletion finishes and callers cannot
     * assume the folder is empty afterwards. Subfolders and their contents are left alone.
     */
    public static void clearFilesInDir(Context context, String filesDirname){
        new Thread() {
            public void run() {
                try {
                    final File outputDir = context.getFilesDir();
                    if(outputDir != null) {

                        File filesDir = new File(outputDir, filesDirname);
                        if(filesDir.exists() && filesDir.isDirectory()) {
                            // listFiles returns null when the folder cannot be read; the exception
                            // from iterating it lands in the catch before anything is deleted.
                            final File[] files = filesDir.listFiles();
                            for (File f : files) { //Delete content
                                if(f.isDirectory()) continue;
                                f.delete();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    // Deletes every entry of the directory except the given file
    public static void deleteFilesExcept(File dir, File keepFile) {
        try {
            if (dir != null && dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // Entries are matched by absolute path string, so keepFile must be spelled
                        // the same way as dir's entries; a relative or differently spelled path
                        // matches nothing and every file goes. delete fails on non-empty
                        // subfolders, so those remain.
                        if (!f.getAbsolutePath().contentEquals(keepFile.getAbsolutePath())) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the existing File, even when the path is a directory; the newly created File; null
     * when createNewFile reports it could not create one; or the still-missing File after an
     * IOException, such as a missing parent folder.
     */
    public static File createFileIfMissing(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                if(file.createNewFile())
                    return file;
                else
                    return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Creates one folder level with mkdir, so a path whose parent is missing yields null. An
     * existing path is returned even if it is a regular file, and after a SecurityException the
     * uncreated File is returned.
     */
    public static File ensureDirectory(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            try {
                if(folder.mkdir())
                    return folder;
                else
                    return null;
            } catch(SecurityException ex) {
                ex.printStackTrace();
            }
        }
        return folder;
    }

    public static boolean isValidUrl(String url){
        return URLUtil.isValidUrl(url);
    }

    /**
     * False for null, for missing paths and for regular files.
     */
    public static boolean isExistingDirectory(String path){
        if(path != null){
            File folder = new File(path);
            return folder.exists() && folder.isDirectory();
        }
        return false;
    }

    /**
     * Returns the part after the last '/', so "a/b/c.txt" gives "c.txt"; a path without '/' comes
     * back whole, since lastIndexOf gives -1 and the substring starts at 0. A null path is caught
     * and gives an empty string.
     */
    public static String getFileName(String path){
        String fileName = "";
        try {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        } catch (Exception e){
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Checks that the content resolver can open the URI by opening a stream and closing it at
     * once; any exception, such as a missing file or a permission denial, gives false.
     */
    public static boolean canOpenUri(Context context, String uriString) {
        if(uriString == null || uriString.length() == 0)
            return false;
        else {
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uriString));
                if(inputStream != null) {
                    inputStream.close();
                    return true;
                } else
                    return false;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns the extension with its dot, lower-cased, from the last '.': "Photo.JPG" gives ".jpg"
     * and "a.tar.gz" gives ".gz". A dot at index 0, as in ".nomedia", or no dot at all gives "".
     * getFileCategory expects this dotted form.
     */
    public static String getFileExtension(String path) {
        int i = path.lastIndexOf('.');
        if (i > 0) {
            return path.substring(i).toLowerCase();
        }
        return "";
    }

    /**
     * Trims only the end; leading whitespace is kept.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        // i ends on the last non-whitespace index, or -1 when every character is whitespace, so
        // "ab \n" gives "ab" and "  " gives an empty sequence.
        return source.subSequence(0, i+1);
    }

    /**
     * Returns 0 both for a missing file and for an empty one.
     */
    public static long getFileSize(String filePath){
        long size = 0;
        try {
            File file = new File(filePath);
            if(file.exists())
                size = file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Reads the provider-reported SIZE column from the first row of the URI's query. 0 means the
     * query failed, the column is absent, the cursor is empty or the provider reported 0. The
     * cursor is closed only when the column exists.
     */
    public static long getUriSize(Context context, Uri uri){
        long size = 0;
        try {
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            if (sizeIndex != -1) {
                returnCursor.moveToFirst();
                size = returnCursor.getLong(sizeIndex);
                returnCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * With defaultSize set, a size of 0 from getUriSize becomes 100, so a later validateSize call
     * does not reject it as empty.
     */
    public static long getUriSizeOrDefault(Context context, Uri uri, boolean defaultSize){
        long size = getUriSize(context, uri);
        if(size == 0 && defaultSize){
            size = 100;
        }
        return size;
    }

    /**
     * Maps an extension with its leading dot, matched without regard to case, to a category name.
     * exts and istype must stay the same length and in step, and each istype value indexes
     * categories. ".PDF" is found at position 21, istype gives 4, and the result is "Documents";
     * ".gif" gives 7 and "Animage". An unknown extension gives "Others"; a null one is caught and
     * gives "".
     */
    public static String getFileCategory(String ext) {
        String displayName = "";
        try {
            String[] categories = new String[]{
                    "Image",
                    "Video",
                    "Audio",
                    "HTML",
                    "Documents",
                    "Drawings",
                    "Text",
                    "Animage"
            };

            String[] exts = new String[]{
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


            int gifPos = -1;

            int[] istype = new int[]{
                    0, //jpeg
                    0, //jpg
                    7, //gif
                    0, //bmp
                    0, //png
                    1, //mov
                    1, //mp4
                    1, //avi
                    2, //mp3
                    2, //wav
                    2, //wma
                    3, //html
                    3, //xml
                    3, //htm
                    4, //doc,
                    4, //docx,
                    4, //ppt,
                    4, //pptx,
                    4, //xls,
                    4, //xlsx,
                    4, //ods,
                    4, //pdf
                    5, //3ds,
                    5, //dwg,
                    5, //dwf,
                    6, //txt,
                    6, //text
};
            // The loop stops at the first match, leaving gifPos at that position in exts, or -1
            // when nothing matched.
            for (int i = 0; i < exts.length; i++) {
                if (gifPos == -1) {
                    if (ext.toLowerCase().contentEquals(exts[i]))
                    {
                        gifPos = i;
                        break;
                    }
                } else {
                    break;
                }
            }

            if (gifPos != -1) {
                displayName = categories[istype[gifPos]];
            } else {
                displayName = "Others";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Round-trips through Html so paragraph markup collapses into line breaks. Bold and italic
     * tags and numeric entities starting "&#128" are first hidden behind placeholders, so fromHtml
     * keeps them as text and String.valueOf, which drops all spans, does not lose them; they are
     * turned back into markup at the end. The result is plain text with literal <b>, <i> and those
     * entities, or "" on any exception.
     */
    public static String spannedToHtml(Spanned spanned) {
        String html = "";
        try {
            // Html.toHtml wraps each ltr paragraph as "<p dir=\"ltr\">...</p>" plus a newline.
            // Both ends become "<br>" and the remaining newlines are removed, so after fromHtml
            // each such paragraph boundary is a line break, and trim drops the leading break from
            // the first paragraph. The branches differ only in the toHtml call, since the per-line
            // paragraph flag needs API 24.
            html = restoreEmojiEntity(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    restoreStyleTags(String.valueOf(htmlToSpanned(
                                    escapeEmoji(encodeStyleTags(Html.toHtml(spanned, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)))
                                            .replace("</p>\n", "<br>")
                                            .replace("<p dir=\"ltr\">","<br>")
                                            .replace("\n",""))
            ).trim()) :
                    restoreStyleTags(String.valueOf(htmlToSpanned(
                                    escapeEmoji(encodeStyleTags(Html.toHtml(spanned)))
                                            .replace("</p>\n", "<br>")
                                            .replace("<p dir=\"ltr\">","<br>")
                                            .replace("\n",""))
                    ).trim()));
        } catch (Exception e){
            e.printStackTrace();
        }
        return html;
    }

    public static Spanned textToSpanned(String text) {
        // Replacements run in array order, and the two arrays must stay the same length and
        // aligned. Bold and italic tags are parked as placeholders before every remaining "<"
        // becomes "&lt;", then restored, so only those tags survive as markup. Line breaks become
        // "<br/>" after the escape step so they are not escaped. "\r\n" comes before "\n" and "\r"
        // so a CRLF pair gives one break, not two. List items get a circle bullet, and list ends
        // become line breaks.
        String[] tags = {"</u>", "<u>", "</b>", "<b>", "</i>", "<i>", "</ul>", "<ul>", "</li>", "<li>", "<", "!~^", "~^",
                "!$'", "$'", "\r\n", "\n", "\r"};
        String[] replacements = {"", "", "!~^", "~^", "!$'", "$'", "", "\r\n", "\r\n", "\u25cb ", "&lt;", "</b>", "<b>", "</i>",
                "<i>", "<br/>", "<br/>", "<br/>"};
        String htmlText = text;
        Spanned spanned;
        try {
            // Underline tags are deleted outright, so underlining is lost. "<ul>" and "</li>"
            // become "\r\n", which the later CRLF step turns into "<br/>"; so
            // "<ul><li>a</li></ul>" ends as "<br/>", the bullet, "a", "<br/>".
            for (int i = 0; i < tags.length; i++) {
                htmlText = htmlText.replace(tags[i], replacements[i]);
            }
            spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH) : Html.fromHtml(htmlText);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null, not an empty Spanned, when the chain throws; a null text is one
            // such case.
            spanned = null;
        }
        return spanned;
    }

    /**
     * Replaces every "&#128" prefix and leaves the rest of each numeric entity in place, so
     * Html.fromHtml keeps it as ordinary text instead of decoding it; restoreEmojiEntity is the
     * exact inverse.
     */
    public static String escapeEmoji(String htmlText) {
        return htmlText.replace("&#128", ":&[]128");
    }

    public static String restoreEmojiEntity(String htmlText) {
        return htmlText.replace(":&[]128", "&#128");
    }

    /**
     * Swaps bold and italic tags for placeholders that Html parsing keeps as text;
     * restoreStyleTags reverses the swap.
     */
    public static String encodeStyleTags(String htmlText) {
        try {
            htmlText = htmlText.replace("</b>", "!~^");
            htmlText = htmlText.replace("<b>", "~^");
            htmlText = htmlText.replace("</i>", "!$'");
            htmlText = htmlText.replace("<i>", "$'");
        } catch (Exception e){
            e.printStackTrace();
        }
        return htmlText;
    }

    public static String restoreStyleTags(String htmlText){
        // Closing placeholders are restored before opening ones because "~^" and "$'" are suffixes
        // of "!~^" and "!$'"; in the other order "!~^" would become "!<b>".
        return htmlText.replace("!~^", "</b>")
                .replace("~^", "<b>")
                .replace("!$'", "</i>")
                .replace("$'", "<i>");
    }

    /**
     * On API 24 and later, paragraph breaks are parsed as single line breaks; older versions use
     * the legacy parser.
     */
    public static Spanned htmlToSpanned(String htmlText){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH) : Html.fromHtml(htmlText);
    }

    /**
     * Returns null, not an empty list, when archiveDir is unset or missing or holds no file for
     * the key, so callers can tell a day with no file from an empty day. Existing files are read
     * by loadListByType in saveddata mode, which never reaches the live merge, so the two methods
     * do not recurse.
     */
    public static ArrayList<MenuNode> loadSavedFile(String sDateKey){
        try {
            if(FileUtil.isExistingDirectory(FileUtil.archiveDir)) {
                String sFile = archiveDir + "/" + sDateKey;
                if(FileUtil.fileExists(sFile)) {
                    ArrayList<MenuNode> menuNodes = loadListByType(FileUtil.archiveDir, sDateKey, StreamType.saveddata);
                    return menuNodes;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Publishes a copy of the file in the shared Downloads collection on a background thread and
     * returns at once. The row is inserted with IS_PENDING set, so it stays hidden from other apps
     * while bytes are written; the same values are then sent again with IS_PENDING cleared. Below
     * API 29 the thread does nothing. The source is deleted only when deleteOriginal is set and
     * the copy completed.
     */
    public static void saveToDownloads(final Context context, final File file, boolean deleteOriginal){
        try {
            new Thread() {
                public void run() {
                    final String title = getFileName(file.getAbsolutePath());
                    final long fileSize = file.length();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.INSTANCE_ID, System.currentTimeMillis());
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(Uri.fromFile(file), context));
                        values.put(MediaStore.MediaColumns.SIZE, fileSize);
                        values.put(MediaStore.MediaColumns.IS_PENDING, true);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

                        final Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                        final Uri fileUri = context.getContentResolver().insert(collection, values);
                        boolean copied = false;
                        // insert returns null when the row cannot be created; then nothing is
                        // copied and no update is sent.
                        if (fileUri != null) {
                            FileInputStream in = null;
                            OutputStream out = null;
                            try {
                                in = new FileInputStream(file);
                                out = context.getContentResolver().openOutputStream(fileUri);
                                final byte[] buff = new byte[16384];
                                int read = 0;
                                while ((read = in.read(buff)) != -1) {
                                    out.write(buff, 0, read);
                                }
                                copied = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if(in != null)
                                        in.close();
                                    if(out != null)
                                        out.close();
                                    if(deleteOriginal && copied) {
                                        if (file.exists())
                                            file.delete();
                                    }
                                } catch (IOException e){
                                    // A failure while closing marks the copy as failed, so the
                                    // source file is kept.
                                    copied = false;
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(deleteOriginal && copied && file.exists())
                            file.delete();
                        // The row is made visible even when copying failed, using the same
                        // ContentValues as the insert.
                        values.put(MediaStore.MediaColumns.IS_PENDING, false);
                        if (fileUri != null)
                            context.getContentResolver().update(fileUri, values, null, null);
                    }
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For content URIs the provider is asked; for other schemes the type is guessed from the
     * extension at the end of the URI string through MimeTypeMap. Returns null when the type is
     * unknown or the lookup fails.
     */
    public static String getMimeType(final Uri uri, Context context) {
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
        catch (Exception e){
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * Creates dirName under directory when directory exists, otherwise under the external storage
     * root, one level only. The absolute path is returned even when mkdir failed; "" comes back
     * only after an exception.
     */
    public static String getOrCreateStorageDir(String directory, String dirName){
        String dir = "";
        File storageDir = null;
        try {
            if(directory != null && directory.length() > 0) {
                if (FileUtil.fileExists(directory)) {
                    storageDir = new File(directory + "/" + dirName);
                    if (!storageDir.exists()) {
                        storageDir.mkdir();
                    }
                } else {
                    storageDir = new File(Environment.getExternalStorageDirectory() , "/"+ dirName);
                    if (!storageDir.exists())
                        storageDir.mkdir();
                }
            } else {
                storageDir = new File(Environment.getExternalStorageDirectory() , "/"+ dirName);
                if (!storageDir.exists())
                    storageDir.mkdir();
            }
            dir = storageDir.getAbsolutePath();
        } catch (Exception e){
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Shows Toasts, so it must run on a thread with a Looper. Each clause applies only when
     * _fileType equals its type: a matching type passes at 104857600 bytes or less, and any other
     * type string passes at any non-zero size. So "video" at 104857601 bytes fails, while
     * "document" of any size passes. A missing file leaves isValidate false and also shows the
     * "File size is large" message.
     */
    public static boolean validateFileSize(String _fileType, String path, Context context) {
        boolean isValidate = false;
        try {
            File file = new File(path);
            if(file.exists()) {
                long fileSize = file.length();
                if(fileSize <= 0){
                    Toast.makeText(context, "File size is 0 kb", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    if((!_fileType.contentEquals("photo") || fileSize <= 104857600) &&
                            (!_fileType.contentEquals("image") || fileSize <= 104857600) &&
                            (!_fileType.contentEquals("video") || fileSize <= 104857600) &&
                            (!_fileType.contentEquals("audio") || fileSize <= 104857600) &&
                            (!_fileType.contentEquals("other") || fileSize <= 104857600)){
                        isValidate = true;
                    }
                }
            }
            if(!isValidate)
                Toast.makeText(context, "File size is large", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return isValidate;
    }

    /**
     * Reads DISPLAY_NAME from the first row of the URI's query; "" when the query fails or returns
     * no rows.
     */
    public static String getDisplayName(Context context, Uri uri){
        String displayName = "";
        try {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            displayName = returnCursor.getString(nameIndex);
            returnCursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * Copies a file into directory, or into the public Downloads folder when directory is null,
     * empty, missing or not a folder, under a name made unique by uniqueFileName. Returns the
     * destination path from copyFile, or null when path is null or the source does not exist.
     */
    public static String copyFileToDownloads(String title, String path, String directory){
        File saveFile = null;
        try {
            //Creating a download file directory
            if(directory == null || directory.length() <= 0){
                saveFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                directory = saveFile.getAbsolutePath();
            } else {
                File dir = new File(directory);
                if(!dir.exists()) {
                    saveFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    directory = saveFile.getAbsolutePath();
                } else if(!dir.isDirectory()) {
                    saveFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    directory = saveFile.getAbsolutePath();
                }
            }
            if(path != null) {
                final File file = new File(path);
                title = uniqueFileName(directory, title);
                path = directory + "/" + title;
                if (file.exists()) {
                    saveFile = new File(path);
                    return copyFile(file, saveFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries name_1.ext through name_99.ext, so "report.pdf" becomes "report_1.pdf". The name is
     * split at its last dot, so earlier dots stay in the base name; with none, substring throws
     * and the name comes back unchanged. If all 99 exist, the fallback
     * "name_dd-MMM-yyyy" has no extension.
     */
    public static String uniqueFileName(String directory, String displayName) {
        try {
            File file = new File(directory, displayName);
            if (file.exists()) {
                int dot = displayName.lastIndexOf(".");
                String[] name = {displayName.substring(0, dot), displayName.substring(dot + 1)};

                // i is declared outside the loop so its final value shows the outcome: a break
                // leaves it between 1 and 99, and running through all names leaves it at 100.
                int i = 0;
                for (i = 1; i < 100; i++) {  // try numbered names first, then fall back to a date suffix
                    displayName = name[0] + "_" + i + "." + name[1];  // name + '_' + i + '.' + extension
                    file = new File(directory, displayName);
                    if (!file.exists())
                    {
                        break;
                    }
                }
                if(i == 100)
                {
                    long timeInMilli = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMilli);
                    Date mDate = calendar.getTime();
                    String date = new SimpleDateFormat("dd-MMM-yyyy").format(mDate);
                    displayName = name[0] + "_" + date;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * Creates missing parent folders and the target, then copies all bytes with
     * FileChannel.transferFrom. Opening FileOutputStream truncates dst first, so no old bytes
     * remain past the new end. The destination path is returned even when an IOException stopped
     * the copy.
     */
    public static String copyFile(final File src, final File dst) {
        try {
            if(!dst.getParentFile().exists())
                dst.getParentFile().mkdirs();

            if(!dst.exists()){
                dst.createNewFile();
            }

            try (FileChannel inChannel = new FileInputStream(src).getChannel(); FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dst.getAbsolutePath();
    }

    /**
     * Applies the same 104857600-byte limit as validateFileSize to a size already known, e.g. from
     * getUriSizeOrDefault: 0 or less shows the zero-size message, anything larger than the limit
     * the large-file message. It needs a Looper thread for the Toasts.
     */
    public static boolean validateSize(final Context context, long fileSize) {
        boolean isValidate = false;
        try {
            if(fileSize <= 0){
                Toast.makeText(context, "File size is 0 kb", Toast.LENGTH_LONG).show();
                return false;
            } else {
                if(fileSize <= 104857600){
                    isValidate = true;
                }
            }
            if(!isValidate)
                Toast.makeText(context, "File size is large", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return isValidate;
    }

    /**
     * Reads the serialized list stored as fileName in saveDir, creating an empty file when none
     * exists. An empty file cannot be deserialized, so readObjectFile yields null and that null is
     * returned as is. The empty list comes back only when saveDir is missing, creation fails or an
     * exception such as a bad cast occurs.
     */
    public static ArrayList<MenuNode> loadSavedList(String saveDir, String fileName) {
        try {
            File file = null;
            if(FileUtil.fileExists(saveDir)) {
                if (!FileUtil.fileExists(saveDir + "/" + fileName)) {
                    file = FileUtil.createFileIfMissing(saveDir + "/" + fileName);
                } else {
                    file = new File(saveDir + "/" + fileName);
                }
                if(file != null && file.exists()) {
                    return (ArrayList<MenuNode>) FileUtil.readObjectFile(file);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<MenuNode>();
    }

    /**
     * In live mode an existing file is read directly, while a file created here triggers a merge
     * of the archive files for yesterday and today instead. In saveddata mode the file is read
     * even if just created, which yields null for the empty file. A missing saveDir gives an empty
     * list.
     */
    public static ArrayList<MenuNode> loadListByType(String saveDir, String saveFilename, StreamType streamType) {
        try {
            File file = null;
            boolean newfile = false;
            if (FileUtil.fileExists(saveDir)) {
                if (!FileUtil.fileExists(saveDir + "/" + saveFilename)) {
                    file = FileUtil.createFileIfMissing(saveDir + "/" + saveFilename);
                    newfile = true;
                } else
                    file = new File(saveDir + "/" + saveFilename);


                if (file != null && file.exists() && streamType == StreamType.live && newfile == false)
                    return (ArrayList<MenuNode>) FileUtil.readObjectFile(file);
                else {
                    if(file != null && file.exists() && streamType == StreamType.saveddata) {
                        return (ArrayList<MenuNode>) FileUtil.readObjectFile(file);
                    } else if(streamType == StreamType.live) {
                        //Get messages for last two days incase of Live Screen
                        ArrayList<MenuNode> twoDayBack = FileUtil.loadSavedFile(FileUtil.getDateKey(true));
                        if (twoDayBack == null)
                            twoDayBack = new ArrayList<MenuNode>();

                        // getDateKey(true) is the previous day and getDateKey(false) is today;
                        // both files are read from archiveDir, not saveDir, and a missing file
                        // counts as empty.
                        ArrayList<MenuNode> list = FileUtil.loadSavedFile(FileUtil.getDateKey(false));
                        if (list == null)
                            list = new ArrayList<MenuNode>();

                        ArrayList<MenuNode> loadList = new ArrayList<MenuNode>();
                        if (twoDayBack != null && twoDayBack.size() > 0) {
                            loadList.addAll(twoDayBack);
                        }

                        if (list != null && list.size() > 0) {
                            loadList.addAll(list);
                        }
                        // Reversing puts today's entries first and each day in reverse stored
                        // order, e.g. [y1, y2, t1, t2] becomes [t2, t1, y2, y1].
                        Collections.reverse(loadList);
                        return loadList;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Reads one Java-serialized object, or returns null when the file is empty, unreadable or
     * holds an unknown class. Callers cast the result, so a wrong type surfaces as a
     * ClassCastException on their side.
     */
    public static Object readObjectFile(File file){
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object o = null;
        try {
            fis = new FileInputStream(file.getAbsoluteFile());
            ois = new ObjectInputStream(fis);
            o = ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fis != null) fis.close();
                if(ois != null) ois.close();
            } catch (IOException ex){
                ex.printStackTrace();
            }
        }
        return o;
    }

    /**
     * Synchronized on FileUtil.class, so concurrent saveList calls write one at a time; readers
     * such as loadListByType do not take this lock. Nothing is written when saveDir does not
     * exist, and the whole list replaces the file's previous content.
     */
    public static synchronized void saveList(String saveDir, String fileName, ArrayList<MenuNode> menuNodeArrayList){
        try {
            File file = null;
            if(FileUtil.fileExists(saveDir)) {
                if(!FileUtil.fileExists(saveDir + "/" + fileName)){
                    file = FileUtil.createFileIfMissing(saveDir + "/" + fileName);
                } else {
                    file = new File(saveDir + "/" + fileName);
                }
                if(file != null) {
                    try {
                        FileUtil.writeObjectFile(menuNodeArrayList, file.getAbsolutePath());
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Serializes o after truncating filePath; o and every object it reaches must be Serializable,
     * or writeObject throws NotSerializableException, an IOException that is only printed. Callers
     * get no signal of failure, and the file may be left truncated.
     */
    public static void writeObjectFile(Object o, String filePath) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(filePath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(o);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                // oos is closed first so its buffered bytes are flushed into fos before fos
                // closes.
                if(oos != null)
                    oos.close();
                if(fos != null)
                    fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * colorId is a color resource id, resolved through ContextCompat and applied as a single-color
     * state list.
     */
    public static void setToggleTextColor(Context context, ToggleButton tb, int colorId) {
        try {
            if(tb != null)
                tb.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of subDirname under parentUri, creating one level if needed; null
     * when parentUri is not an existing folder or the subfolder cannot be created. parentUri is
     * used as a plain file-system path.
     */
    public static String getOrCreateSubdirPath(String parentUri, String subDirname){
        String path = null;
        File dir = null;
        try {
            if(FileUtil.isExistingDirectory(parentUri)) {
                if(!FileUtil.isExistingDirectory(parentUri + "/" + subDirname))
                    dir = FileUtil.ensureDirectory(parentUri + "/" + subDirname);
                else
                    dir = new File(parentUri + "/" + subDirname);
                if(dir != null && dir.exists() && dir.isDirectory()) {
                    path = dir.getAbsolutePath();
                } else {
                    return null;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Calendar.add carries across month and year boundaries when stepping back.
     */
    private static Date twoDaysAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);  //back two days
        return calendar.getTime();
    }

    /**
     * Gives a yyyyMMdd key for two days before now, in the same form as todayKey and getDateKey.
     */
    public static String twoDaysAgoKey() {
        Date mDate = twoDaysAgo();

        String timeFormat = "yyyyMMdd";
        SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat);
        String sTime = timeSdf.format(mDate);
        return sTime;
    }

    /**
     * Uses the window token of the activity's content view; flags 0 hides the keyboard however it
     * was shown.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromWindow(Context context, IBinder windowToken) {
        try {
            InputMethodManager inputManager =
                    (InputMethodManager) context.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True only above 225 characters; a null name is caught and gives false.
     */
    public static boolean isNameTooLong(String displayName) {
        try {
            if (displayName.length() > 225) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the list as file saveDateKey in archiveDir, first creating an Archive folder under
     * workingDir when archiveDir is unset or missing. If that creation fails, archiveDir is
     * unchanged, saveList finds no folder and nothing is written.
     */
    public static void archiveList(String workingDir, String saveDateKey, ArrayList<MenuNode> menuNodeArrayList) {
        try {
            if (!FileUtil.isExistingDirectory(FileUtil.archiveDir)) {
                //Create Archive Directory
                FileUtil.setBaseDirectory(workingDir, "Archive");
            }
            //Save
            FileUtil.saveList(FileUtil.archiveDir, saveDateKey, menuNodeArrayList);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Points archiveDir at parentdir/dirName, creating missing parents with mkdirs. archiveDir
     * changes only when the folder exists afterwards; a null or empty parentdir leaves it as it
     * was.
     */
    public static void setBaseDirectory(String parentdir, String dirName) {
        try {
            if(parentdir != null && parentdir.length() > 0) {

                String abspath = "";
                File fl = new File(parentdir, dirName);
                if(fl.exists())
                    abspath = fl.getAbsolutePath();
                else {
                    if(fl.mkdirs())
                        abspath = fl.getAbsolutePath();
                    else
                        return;
                }
                FileUtil.archiveDir = abspath;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses formatDisplayDate's output, reading "dd MMM yyyy" in the default locale and writing
     * yyyyMMdd. A parse failure leaves saveDate null, and the exception from format reaches
     * getDateKey's catch, which returns "".
     */
    private static String dateKeyFromDisplay(String dateStr){
        String pattern = "dd MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date saveDate = null;
        try {
            saveDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dFormat = "yyyyMMdd";
        SimpleDateFormat dateSdf = new SimpleDateFormat(dFormat);
        return dateSdf.format(saveDate);
    }

    /**
     * True only when saveDir and the file both exist and delete succeeds.
     */
    public static boolean deleteFileInDir(String saveDir, String fileName) {
        try {

            File dir = new File(saveDir);
            if (dir.exists()) {
                File file = new File(saveDir + "/" + fileName);
                if (file.exists()) {
                    return file.delete();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Classifies by the lower-cased text after the last dot; the returned names match the types
     * validateFileSize checks, so "clip.MP4" gives "video". No dot, or a dot only at index 0,
     * gives "other".
     */
    public static String getMediaType(String str){
        String ext = "";
        int i = str.lastIndexOf('.');
        if (i > 0) {
            ext = str.substring(i+1).toLowerCase();
        }
        if (ext.equals("gif") || ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg"))
            return "photo";
        else if (ext.equals("mp4"))
            return "video";
        else if(ext.equals("mp3"))
            return "audio";

        return "other";
    }

    /**
     * When _twoDaysAgo is true, the key is for the day before today; setting DATE to one less lets
     * the lenient Calendar roll back across month starts, so day 1 becomes the last day of the
     * previous month. The date then passes through formatDisplayDate and dateKeyFromDisplay to end
     * as yyyyMMdd, or "" on any exception.
     */
    private static String getDateKey(boolean _twoDaysAgo){
        try {
            Calendar calendarObject = Calendar.getInstance();
            int mDate, mMonth, mYear;
            mDate = calendarObject.get(Calendar.DATE);
            if (_twoDaysAgo) {
                calendarObject.set(Calendar.DATE, mDate - 1);
                mDate = calendarObject.get(Calendar.DATE);
            }
            // Calendar months are 0-based; adding 1 matches the numeric "MM" field that
            // formatDisplayDate parses.
            mMonth = calendarObject.get(Calendar.MONTH) + 1;
            mYear = calendarObject.get(Calendar.YEAR);

            return FileUtil.dateKeyFromDisplay(FileUtil.formatDisplayDate(mYear, mMonth, mDate).trim());
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the same yyyyMMdd key as getDateKey(false), built directly from the current time.
     */
    public static String todayKey(){
        return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    }

    /**
     * Fourteen digits on a 24-hour clock, so a time of 14:05:09 ends in "140509".
     */
    public static String currentTimestamp(){
        try {
            String timeFormat = "yyyyMMddHHmmss";
            SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat);
            Date date = new Date();
            return timeSdf.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * Multiplies by the screen density and rounds half up, so 3dp at density 1.5 is 4.5 and gives
     * 5.
     */
    public static int dpToPx(final Context context, final float dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().density));
    }

    /**
     * Copies each argument into a new BubbleConfig through its matching setter; nothing is
     * validated or defaulted, so null values pass straight through.
     */
    public static BubbleConfig buildConfig(float margin,
                                            int color,
                                            boolean isFlip,
                                            BubbleShape shape,
                                            BubbleShape prevShape,
                                            float offsetX,
                                            float offsetY,
                                            BubbleTail tail,
                                            float tailOffsetX,
                                            float tailOffsetY,
                                            TailArrangement tailArr,
                                            int cornerCount,
                                            BubbleCorner corner,
                                            float radius,
                                            BubbleOutline outline,
                                            CornerStyle cornerStyle)
    {

        BubbleConfig config = new BubbleConfig();
        config.setMargin(margin);
        config.setColor(color);
        config.setFlipped(isFlip);
        config.setShape(shape);
        config.setPreviousShape(prevShape);
        config.setOffsetX(offsetX);
        config.setOffsetY(offsetY);
        config.setTail(tail);
        config.setTailOffsetX(tailOffsetX);
        config.setTailOffsetY(tailOffsetY);
        config.setArrangement(tailArr);
        config.setCornerCount(cornerCount);
        config.setCorner(corner);
        config.setCornerRadius(radius);
        config.setOutline(outline);
        config.setCornerStyle(cornerStyle);
        return config;
    }
}

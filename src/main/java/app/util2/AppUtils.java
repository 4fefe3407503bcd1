/*
 * Gathers helpers for notes: process-wide static state, screen-size codes built on
 * ScreenSizeHelper, draft saving in the "autosave_note_data" preferences file, and conversions
 * between Spanned text and a plain string that keeps only bold and italic tags. The conversions
 * rely on paired helpers, encodeTags with decodeTags and maskEmoji with unmaskEmoji, which hide
 * markup and emoji entities from Html.fromHtml and restore them afterwards. Several methods catch
 * and print exceptions and return their input, a default or null instead of throwing.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

public class AppUtils {

    public static int timeoutMillis = 60000;

    /**
     * These static fields are shared by every caller in the process without locking, and nothing
     * here resets them.
     */
    public static int cursorPosition = 0;
    public static String noteId = "";
    public static String noteTitle = "";
    public static String endDate = "";
    public static String groupName = "";
    public static String draftText = "";
    public static String noteStatus = "none";
    public static String userRole="member";
    public static String sortOrder="none";
    public static String filterType="none";
    public static String searchQuery="";
    public static int dialogState=0;
    public static boolean isSyncing=false;
    public static boolean isDirty=false;

    public static String updateTag="updatedd";
    public static String noteMode="live";

    /**
     * Scales by the system display density and truncates; 10 dp at density 2.75 gives 27.5 and
     * returns 27.
     */
    public static int dpToPx(int dp){
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Small and normal screens give 4; every other size, including large, xlarge and undefined,
     * gives 5, since both inner branches also assign 5.
     */
    public static int getScreenType(Context context){
        int screenType = 5;

        ScreenSizeHelper screen = new ScreenSizeHelper();
        if(!(screen.isSmallScreen(context)) && !(screen.isNormalScreen(context))) {
            if (screen.isLargeScreen(context)) {
                screenType = 5;
            } else
            if (screen.isXLargeScreen(context)) {
                screenType = 5;
            }
        } else {
            screenType = 4;
        }

        return screenType;
    }

    /**
     * Maps screen size to 3 for small, 5 for normal, 6 for large and 7 for xlarge; an undefined
     * size also keeps 5.
     */
    public int getLayoutSizeCode(Context context){
        int code = 5;

        ScreenSizeHelper screen = new ScreenSizeHelper();
        if(screen.isSmallScreen(context)) {
            code = 3;
        } else
        if(!(screen.isNormalScreen(context))) {
            if(screen.isLargeScreen(context)) {
                code = 6;
            } else
            if(screen.isXLargeScreen(context)) {
                code = 7;
            }
        }

        return code;
    }

    /**
     * clear removes every key in this preferences file, not only the five saveDraftNote writes;
     * apply updates memory at once and writes to disk in the background.
     */
    public static void clearDraft(Context context){
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        String dataName = "autosave_note_data";
        try{
            sharedPreferences = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
            if(sharedPreferences != null) {
                editor = sharedPreferences.edit();
                //clear draft note data from key value pair
                editor.clear().apply();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call overwrites the same five keys, so only the latest draft is kept.
     */
    public static void saveDraftNote(Context context, String id, String title, String note, String groupId, String groupName){
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        String dataName = "autosave_note_data";
        try{
            sharedPreferences = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
            if(sharedPreferences != null) {
                editor = sharedPreferences.edit();
                editor.putString("NoteID", id);
                editor.putString("NoteTitle", title);
                editor.putString("Note", note);
                editor.putString("NoteGroupID", groupId);
                editor.putString("NoteGroupName", groupName);
                editor.apply();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes bold and italic tags and the decimal entities &#128512; through &#128567; inclusive,
     * 56 values; hex forms and other numbers stay. Example: "<b>Hi</b>&#128512;" becomes "Hi". A
     * null text is caught and returned as null.
     */
    public static String stripFormattingTags(String text){
        try{
            //strip bold and italic tags
            text = text.replace("<b>", "");
            text = text.replace("</b>", "");
            text = text.replace("<i>", "");
            text = text.replace("</i>", "");

            if(text.contains("&#")) {
                //remove emoji entities in this code point range
                for(int i=128512; i<=128567; i++) {
                    text = text.replace("&#" + i + ";", "");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Turns "<b>x</b>" into "~^x!~^"; these placeholders are plain text to Html.fromHtml, so they
     * survive it.
     */
    public String encodeTags(String text){
        try{
            //encode bold and italic tags as placeholder sequences
            text = text.replace("</b>", "!~^");
            text = text.replace("<b>", "~^");

            text = text.replace("</i>", "!$'");
            text = text.replace("<i>", "$'");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String maskEmoji(String text){
        // Any entity starting with "&#128" becomes literal text, so Html.fromHtml does not turn it
        // into a character. unmaskEmoji reverses this.
        text = text.replace("&#128", ":&[]128");
        return text;
    }

    /**
     * On API 24 and above the flag separates paragraphs with a single line break instead of the
     * legacy double break.
     */
    private Spanned toSpanned(String text){
        Spanned result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }

    public String unmaskEmoji(String text){
        text = text.replace(":&[]128", "&#128");
        return text;
    }

    /**
     * Order matters: "~^" is the tail of "!~^", so restoring "~^" first would turn "!~^" into
     * "!<b>"; the same holds for "$'" inside "!$'".
     */
    public String decodeTags(String text){
        //restore the encoded placeholder sequences to bold and italic tags
        text = text.replace("!~^", "</b>");
        text = text.replace("~^", "<b>");

        text = text.replace("!$'", "</i>");
        text = text.replace("$'", "<i>");
        return text;
    }

    /**
     * Produces a plain string: Html.toHtml output is shielded by encodeTags and maskEmoji,
     * paragraph tags and newlines become <br>, and Html.fromHtml plus String.valueOf drop all
     * remaining tags and decode entities. Trimming removes the line break made from the first
     * paragraph tag, then decodeTags and unmaskEmoji bring back bold, italic and emoji entities as
     * literal text. Any exception yields an empty string.
     */
    public String spannedToHtml(Spanned spanned){
        String text;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = String.valueOf(Html.toHtml(spanned, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL));
                text = maskEmoji(encodeTags(text)); //protect bold/italic tags and emoji entities from Html.fromHtml
                // "</p>\n" is replaced before bare newlines are removed; swapping the two would
                // strip the newline first and leave "</p>" without its break.
                text = text.replace("</p>\n", "<br>").replace("<p dir=\"ltr\">", "<br>").replace("\n", "");
                text = String.valueOf(toSpanned(text)).trim();
                text = decodeTags(text);
            } else {
                text = Html.toHtml(spanned);
                text = maskEmoji(encodeTags(text)); //protect bold/italic tags and emoji entities from Html.fromHtml
                text = text.replace("</p>\n", "<br>").replace("<p dir=\"ltr\">", "<br>").replace("\n", "");
                text = String.valueOf(toSpanned(text)).trim();
                text = decodeTags(text);
            }
            text = unmaskEmoji(text);
        } catch (Exception e){
            text = "";
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Example: "ab \n" has length 4; i steps back over '\n' and ' ' and stops at 1 on 'b',
     * returning "ab". All-whitespace input ends with i at -1 and returns an empty sequence.
     */
    public CharSequence trimTrailingWhitespace(CharSequence source) {
        //removes trailing whitespace
        if(source == null){
            return "";
        }

        int i = source.length();

        // loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    /**
     * If the service lookup fails, mgr stays null and the second try catches the resulting
     * exception. The keyboard is hidden only while an input connection is active, and
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown by a forced request.
     */
    public void hideKeyboard(Context context, IBinder windowToken){
        InputMethodManager mgr = null;
        try {
            mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mgr.isAcceptingText()) {
                Log.v("KeyboardisShowing", "Software Keyboard was shown");
                mgr.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                Log.v("KeyboardisHiding", "Software Keyboard was not shown");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Spanned parseHtml(String htmlFragment){
        Spanned result = null;
        String text;
        // These arrays are parallel, and the order of entries matters. Bold and italic tags become
        // placeholders before "<" is escaped to "&lt;", and are then restored, so only b and i
        // survive as markup. "\r\n" comes before "\n" and "\r" so a CRLF yields one <br/>.
        // Example: "<li>a</li>" becomes "○ a<br/>".
        String[] originalChars = {"</u>", "<u>", "</b>", "<b>", "</i>", "<i>", "</ul>", "<ul>", "</li>", "<li>", "<",
                "!~^", "~^", "!$'", "$'", "\r\n", "\n", "\r"};
        String[] replacementChars = {"", "", "!~^", "~^", "!$'", "$'", "", "\r\n", "\r\n", "\u25CB ", "&lt;",
                "</b>", "<b>", "</i>", "<i>", "<br/>", "<br/>", "<br/>"};
        try{
            // Example with lists: "<ul><li>a</li></ul>" becomes "\r\n○ a\r\n" and then "<br/>○
            // a<br/>". A null fragment makes replace throw, so null is returned.
            text = htmlFragment;
            //escape all other tags, keep bold/italic and turn line breaks into <br/>
            for(int i = 0; i<originalChars.length; i++) {
                text = text.replace(originalChars[i], replacementChars[i]);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
            } else {
                result = Html.fromHtml(text);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * colorId is a color resource resolved against the context; ColorStateList.valueOf applies
     * that one color to every state, so checked and unchecked look the same. A null button is
     * ignored.
     */
    public static void setButtonTextColor(Context context, ToggleButton button, int colorId){
        if(button != null) {
            try {
                button.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

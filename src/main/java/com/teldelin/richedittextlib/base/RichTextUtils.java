package com.teldelin.richedittextlib.base;

import android.text.Spanned;

import com.quaravel.dialoguelogiclib.lib.FileUtil;

/**
 * The rich text conversions of FileUtil as the rich text views and the jive screens name them: a
 * message travels as HTML holding only bold, italic, line breaks and emoji entities.
 */
public final class RichTextUtils {

    /**
     * Folder under the app's Pictures whose images stand for the [!tag!] codes in a text.
     */
    public static String imageFolder;

    private RichTextUtils() {
    }

    public static Spanned fromHtml(String html) {
        return FileUtil.htmlToSpanned(html);
    }

    public static String toHtml(Spanned spanned) {
        return FileUtil.spannedToHtml(spanned);
    }

    /**
     * Drops trailing whitespace and keeps the spans of what is left.
     */
    public static Spanned normalizeSpans(Spanned spanned) {
        return (Spanned) FileUtil.trimTrailingWhitespace(spanned);
    }

    /**
     * The text alone, without its styles, as a plain clip takes it.
     */
    public static String toClipboardText(CharSequence text) {
        return String.valueOf(text);
    }
}

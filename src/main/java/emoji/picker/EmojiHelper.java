/*
 * Maps emoji code points U+1F600 to U+1F637 to drawable resources named after their decimal value,
 * inserts text at the editor's selection, and overlays EmojiSpan images on emoji characters in a
 * Spannable. The constructor fills the static map that applySpans and replaceSpans read through
 * getResourceForCodePoint, so a helper must be built before spans can find any drawable. Each
 * public method prints and swallows its exceptions rather than throwing them.
 */
package emoji.picker;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.teldelin.richedittextlib.base.Cls_RichEditText;

/**
 * insert &apply emojis
 */
public final class EmojiHelper {

    /**
     * Static and shared by all instances; keys missing here read as 0, which the span loops treat
     * as no emoji.
     */
    public static final SparseIntArray emojiResources = new SparseIntArray(56);

    public Context context;

    public EmojiHelper(Context context) {
        try {
            this.context = context;
            populateEmojiMap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static int getResourceForCodePoint(int codePoint) {
        return emojiResources.get(codePoint);
    }

    /**
     * With no selection (start below 0) the text is appended; otherwise it replaces the selected
     * range, and min and max give a valid range even when the selection was made backwards.
     */
    public void insertText(Cls_RichEditText im, String text) {
        try {
            if (im == null || text == null) {
                return;
            }

            final int selectionStart = im.getSelectionStart();
            final int selectionEnd = im.getSelectionEnd();

            if (selectionStart < 0) {
                im.append(text);
            } else {
                final int start = Math.min(selectionStart, selectionEnd);
                final int end = Math.max(selectionStart, selectionEnd);
                final int length = text.length();
                im.getText().replace(start, end, text, 0, length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applySpans(Context context, Spannable spannable, int emojiSize, int emojiAlignment, int start, int length) {
        try {
            // A negative length scans to the end of the text; otherwise the end is capped, e.g.
            // text length 10, start 2, length 3 gives end 5, while length 20 leaves end at 10.
            int end = spannable.length();
            if (length >= 0 && length < (end - start)) {
                end = start + length;
            }
            int i = start;
            while (i < end) {
                // codePointAt joins a surrogate pair, so U+1F600 gives charCount 2 and the span
                // set later covers both chars.
                int codePoint = Character.codePointAt(spannable, i);
                int charCount = Character.charCount(codePoint);

                int resource;
                // Code points up to 255 are never looked up, so Latin-1 text never gets a span.
                if (codePoint > 255) {
                    resource = getResourceForCodePoint(codePoint);
                } else {
                    resource = 0;
                }
                if (i + charCount < end) {
                    int nextCodePoint = Character.codePointAt(spannable, i + charCount);
                    // a following U+FE0F or U+20E3 does not widen the span
                    if (nextCodePoint == 0xFE0F) {
                        int afterNext = i + charCount + Character.charCount(nextCodePoint);
                        if (afterNext < end) {
                            int followingCodePoint = Character.codePointAt(spannable, afterNext);
                            if (followingCodePoint == 0x20E3) {
                                Character.charCount(followingCodePoint);
                                charCount += 0;
                            }
                        }
                    } else if (nextCodePoint == 0x20E3) {
                        Character.charCount(nextCodePoint);
                        charCount += 0;
                    }
                }
                // Only a nonzero resource id gets a span; getIdentifier returns 0 for a missing
                // drawable, so unmapped emoji stay plain text.
                if (resource > 0) {
                    spannable.setSpan(new EmojiSpan(context, resource, emojiSize, emojiAlignment), i, i + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i += charCount;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike applySpans, this first strips every EmojiSpan over the whole text, not only the
     * scanned range, then rescans start to end the same way.
     */
    public void replaceSpans(Context context, Spannable spannable, int emojiSize, int emojiAlignment, int start, int length) {
        try {
            int end = spannable.length();
            if (length >= 0 && length < (end - start)) {
                end = start + length;
            }

            EmojiSpan[] spans = spannable.getSpans(0, spannable.length(), EmojiSpan.class);

            for (int i = 0; i < spans.length; i++) {
                spannable.removeSpan(spans[i]);
            }

            int i = start;
            while (i < end) {
                int codePoint = Character.codePointAt(spannable, i);
                int charCount = Character.charCount(codePoint);
                int resource;
                if (codePoint > 255) {
                    resource = getResourceForCodePoint(codePoint);
                } else {
                    resource = 0;
                }
                if (i + charCount < end) {
                    int nextCodePoint = Character.codePointAt(spannable, i + charCount);
                    // a following U+FE0F or U+20E3 does not widen the span
                    if (nextCodePoint == 0xFE0F) {
                        int afterNext = i + charCount + Character.charCount(nextCodePoint);
                        if (afterNext < end) {
                            int followingCodePoint = Character.codePointAt(spannable, afterNext);
                            if (followingCodePoint == 0x20E3) {
                                Character.charCount(followingCodePoint);
                                charCount += 0;
                            }
                        }
                    } else if (nextCodePoint == 0x20E3) {
                        Character.charCount(nextCodePoint);
                        charCount += 0;
                    }
                }
                if (resource > 0) {
                    spannable.setSpan(new EmojiSpan(context, resource, emojiSize, emojiAlignment), i, i + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i += charCount;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getDrawableId(Context context, String drawableName) {
        int resourceId = 0;
        try {
            resourceId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resourceId;
    }

    /**
     * Character.toChars returns two chars for code points above U+FFFF, so the string for U+1F600
     * has length 2.
     */
    public String codePointToString(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        return new String(chars);
    }

    /**
     * Names use the decimal code point, so U+1F600 looks up the drawable img_128512; a missing
     * drawable stores 0.
     */
    public void populateEmojiMap() {
        try {
            for (int i = 0x1F600; i < 0X1F638; i++) {
                String emojiName = "img_" + i;
                emojiResources.put(i, getDrawableId(context, emojiName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

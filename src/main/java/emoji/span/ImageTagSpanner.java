/*
 * Turns fixed-length image tags such as [!smile!] inside a Spannable into inline images loaded
 * from files. The constructor scans the app's external Pictures subfolder named by
 * RichTextUtils.imageFolder once, building both the tag-to-path map used for matching and the
 * entries list of PickerItems. applyTags and applyTagsInRange work out the range and hand it to
 * spanTags, which walks the text and places an ImageSpan on each known tag.
 */
package emoji.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.teldelin.richedittextlib.base.RichTextUtils;

import app.picker.PickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Span image tags like [!tag!] with drawables from Pictures/<folder>.
 */
public class ImageTagSpanner {

    /**
     * Filled by loadImageMap with one PickerItem per file, in listFiles order; replaced by a new
     * list on each load.
     */
    public ArrayList<PickerItem> entries;

    /**
     * Keys are full tags including brackets, e.g. [!smile!], and values are absolute file paths.
     */
    private final HashMap<String, String> pathsByTag;

    public ImageTagSpanner(Context context) {
        pathsByTag = loadImageMap(context, RichTextUtils.imageFolder);
    }

    private HashMap<String, String> loadImageMap(Context context, String folder) {
        String name = folder;
        HashMap<String, String> result = new HashMap<String, String>();
        entries = new ArrayList<PickerItem>();
        if (name != null) {
            try {
                // getExternalFilesDir may return null when external storage is unavailable, in
                // which case the map stays empty.
                File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (directory != null) {
                    File subdirectory = new File(directory, name);
                    if (subdirectory.exists()) {
                        File[] files = subdirectory.listFiles();
                        try {
                            if(files.length > 0){
                                for (int i = 0; i < files.length; i++) {
                                    File file = files[i];
                                    if (file.exists()) {
                                        String path = file.getAbsolutePath();
                                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                                        // Strips the extension, so smile.png becomes tag smile; a
                                        // name with no dot makes substring throw, and the inner
                                        // catch ends the loop while keeping earlier files.
                                        String tag = fileName.substring(0, fileName.lastIndexOf("."));

                                        result.put("[!" + tag + "!]", path);

                                        PickerItem pickerItem = new PickerItem();
                                        pickerItem.setName(tag);
                                        pickerItem.setPath(path);
                                        entries.add(pickerItem);
                                    }
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public void applyTags(Context context, Spannable spannable, int tagLength, int imageSize) {
        applyTagsInRange(context, spannable, 0, -1, tagLength, imageSize);
    }

    public void applyTagsInRange(Context context, Spannable spannable, int start, int length, int tagLength, int imageSize) {
        int count = 0;
        try {
            // Count is the number of chars from start to the end of the text, capped by length
            // when it is nonnegative; applyTags passes -1, so the whole text is scanned.
            count = spannable.length() - start;
            if (length >= 0 && length < count) {
                count = length;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        spanTags(start, count, spannable, tagLength, imageSize);
    }

    /**
     * Only tags exactly tagLength chars long can match: with tagLength 9, [!smile!] matches but
     * [!sad!] does not.
     */
    public void spanTags(int start, int length, Spannable spannable, int tagLength, int imageSize) {
        if (length < tagLength)
            return;

        int end = start + length;
        int index = start;
        while (true) {
            if (index >= end)
                return;
            try {
                if (spannable.subSequence(index, index + 1).toString().equals("[")) {
                    if(end - index < tagLength)
                        return;

                    // A tag is a [ at index and a ] exactly tagLength-1 chars later; the text
                    // between is not checked before the map lookup.
                    if (spannable.subSequence(index + tagLength - 1, index + tagLength).toString().equals("]")) {
                        String subString = spannable.subSequence(index, index + tagLength).toString();
                        try {
                            for (Map.Entry<String, String> entry : pathsByTag.entrySet()) {
                                if (entry.getKey().equals(subString)) {
                                    // Decodes the file each time a tag matches; if decoding fails
                                    // and returns null, setBounds throws and the surrounding catch
                                    // skips this tag.
                                    Drawable drawable = Drawable.createFromPath(entry.getValue());
                                    drawable.setBounds(0, 0, imageSize, imageSize);
                                    ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                                    try {
                                        spannable.setSpan(span, index, index + tagLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // continue scanning after the closing bracket, matched or not
                        index = index + tagLength - 1;
                    }
                }
                // Stops once fewer than tagLength chars remain from index, since no further tag
                // could fit.
                if(end - index < tagLength)
                    return;
                index++;
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                }catch (Exception exe){
                    exe.printStackTrace();
                }
                return;
            }
        }
    }
}

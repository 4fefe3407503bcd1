/*
 * Draws an emoji as an inline image whose height is emojiSize and whose width keeps the drawable's
 * aspect ratio. The value stored as codePoint is passed to ResourcesCompat.getDrawable as a
 * resource id, and EmojiHelper supplies that id from its map. The drawable is loaded on the first
 * getDrawable call and cached.
 */
package emoji.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import androidx.core.content.res.ResourcesCompat;

public class EmojiSpan extends DynamicDrawableSpan {

    private final Context context;
    private final int codePoint;
    private final int emojiSize;
    private int height;
    private int width;
    private Drawable cachedDrawable;

    public EmojiSpan(Context context, int codePoint, int emojiSize, int alignment) {
        super(alignment);
        this.context = context;
        this.codePoint = codePoint;
        this.emojiSize = emojiSize;
        this.height = emojiSize;
        this.width = emojiSize;
    }

    @Override
    public Drawable getDrawable() {
        if (this.cachedDrawable == null) {
            try {
                this.cachedDrawable = ResourcesCompat.getDrawable(this.context.getResources(), this.codePoint, null);
                this.height = this.emojiSize;
                // For example, a 72x96 drawable with emojiSize 48 gives width 72*48/96 = 36, and
                // the bounds add 5 to each side, giving 41x53.
                this.width = this.cachedDrawable.getIntrinsicWidth() * this.height / this.cachedDrawable.getIntrinsicHeight();
                this.cachedDrawable.setBounds(0, 0, this.width + 5, this.height + 5);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return this.cachedDrawable;
    }
}

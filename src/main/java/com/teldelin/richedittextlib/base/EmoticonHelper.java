package com.teldelin.richedittextlib.base;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.View;

import emoji.picker.EmojiHelper;
import emoji.picker.EmojiPanelView;
import emoji.span.ImageTagSpanner;

/**
 * Ties an input to the emoji panel and draws emoticons in its text: emoji characters as images
 * (EmojiHelper) and [!tag!] codes as the tagged pictures (ImageTagSpanner). The panel's events go
 * to the input's host: a picked emoji as onCursorMoved(codePoint), backspace as forwardKeyEvent and
 * send as onTrigger.
 */
public class EmoticonHelper implements EmojiPanelView.PanelListener {

    public interface EditTextCallbacks {
        void forwardKeyEvent(KeyEvent event);

        void onTrigger();

        void onCursorMoved(int codePoint);
    }

    private final Context context;
    private final EditTextCallbacks callbacks;
    private final EmojiHelper emojiHelper;
    private ImageTagSpanner tagSpanner;

    public EmoticonHelper(Context context, EditTextCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.emojiHelper = new EmojiHelper(context);
    }

    public View createEmojiView(Activity activity, Context context) {
        EmojiPanelView panel = new EmojiPanelView();
        panel.setListener(this);
        return panel.createView(activity, context);
    }

    /**
     * Puts the emoji with this code point in place of the input's selection.
     */
    public void insertEmoji(Cls_RichEditText input, int codePoint) {
        emojiHelper.insertText(input, emojiHelper.codePointToString(codePoint));
    }

    /**
     * Draws the emoji characters in [start, end) as images of size px.
     */
    public void applyEmojiSpans(Context context, Spannable text, int size, int start, int end) {
        emojiHelper.applySpans(context, text, size, DynamicDrawableSpan.ALIGN_BOTTOM, start, end - start);
    }

    /**
     * Draws the [!tag!] codes of tagLength characters in [start, end) as their pictures of size px.
     */
    public void replaceEmojiCodes(CharSequence text, int start, int end, int tagLength, int size) {
        if (tagSpanner == null) {
            tagSpanner = new ImageTagSpanner(context);
        }
        if (text instanceof Spannable) {
            tagSpanner.applyTagsInRange(context, (Spannable) text, start, end - start, tagLength, size);
        }
    }

    @Override
    public void onEmojiSelected(int codePoint) {
        callbacks.onCursorMoved(codePoint);
    }

    @Override
    public void onBackspace(KeyEvent keyEvent) {
        callbacks.forwardKeyEvent(keyEvent);
    }

    @Override
    public void onSend() {
        callbacks.onTrigger();
    }
}

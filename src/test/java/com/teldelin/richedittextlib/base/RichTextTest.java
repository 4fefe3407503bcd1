package com.teldelin.richedittextlib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import emoji.picker.EmojiSpan;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    private Cls_RichEditText editorIn(Activity activity) {
        Cls_RichEditText editor = new Cls_RichEditText(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(editor);
        activity.setContentView(root);
        editor.requestFocus();
        return editor;
    }

    /** Bold and italic toggles style what is typed next, and the text goes out as HTML with those tags. */
    @Test
    public void typedTextTakesTheToggledStylesIntoTheSentHtml() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(com.synetra.R.style.AppTheme);
        Cls_RichEditText editor = editorIn(activity);
        ToggleButton bold = new ToggleButton(activity);
        ToggleButton italic = new ToggleButton(activity);
        editor.setBoldToggleButton(bold);
        editor.setItalicsToggleButton(italic);

        editor.append("plain ");
        bold.performClick();
        editor.append("strong");
        shadowOf(Looper.getMainLooper()).idle();

        StyleSpan[] spans = editor.getText().getSpans(6, 12, StyleSpan.class);
        assertTrue(spans.length > 0);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        String html = RichTextUtils.toHtml(RichTextUtils.normalizeSpans(editor.getSpannedText()));
        assertTrue(html, html.contains("<b>strong</b>"));
        assertTrue(html, html.startsWith("plain "));
    }

    /** An emoji picked on the panel goes into the input and is drawn as its picture; backspace removes it. */
    @Test
    public void emojiFromThePanelIsInsertedAndDrawn() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Cls_RichEditText editor = editorIn(activity);
        editor.append("hi ");
        View panel = new EmoticonHelper(activity, editor).createEmojiView(activity, activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = panel.findViewById(com.synetra.R.id.emojiGrid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 600);

        grid.getAdapter().getView(0, null, grid).findViewById(com.synetra.R.id.emojiImage).performClick();

        assertEquals("hi \uD83D\uDE00", editor.getText().toString());
        assertEquals(1, editor.getText().getSpans(0, editor.length(), EmojiSpan.class).length);
        panel.findViewById(com.synetra.R.id.emojiBackspace).performClick();
        assertEquals("hi ", editor.getText().toString());
    }
}

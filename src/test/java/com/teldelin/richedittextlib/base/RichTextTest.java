package com.teldelin.richedittextlib.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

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

    /** An emoji from the panel is drawn as its picture, and the panel's backspace takes it out whole. */
    @Test
    public void anEmojiIsDrawnAndThePanelsBackspaceTakesItOutWhole() {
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

package com.quaravel.jivemsglib.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quaravel.dialoguelogiclib.lib.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules that sending rich text and files rests on. */
@RunWith(RobolectricTestRunner.class)
public class ComposerRulesTest {

    /** A long message goes out in parts that each keep their styles closed and no emoji cut in two. */
    @Test
    public void aLongMessageIsSplitWithoutCuttingAnEmojiOrAStyle() {
        String emoji = "&#128512;";
        ArrayList<String> parts = FileUtils.splitHtmlText("<b>abcdefghij" + emoji + "klmnopqrst</b>uvwxyz", 16, emoji.length(),
                new ArrayList<>(Collections.singletonList(emoji)));
        assertEquals("<b>abcdefghij" + emoji + "klmnopqrst</b>uvwxyz", String.join("", parts).replace("</b><b>", ""));
        for (String part : parts) {
            assertEquals(part, part.split("<b>", -1).length, part.split("</b>", -1).length);
            assertFalse(part, part.matches(".*&#\\d*$") || part.matches("^\\d*;.*"));
        }
        assertTrue(parts.size() > 1);
    }

    /** Received rich text keeps bold and italic and shows list items as bullets; other markup is shown as text. */
    @Test
    public void receivedRichTextKeepsItsStylesAndLists() {
        String shown = FileUtil.textToSpanned("<b>Plan</b><ul><li>one</li><li>two</li></ul><u>x</u><script>").toString();
        assertTrue(shown, shown.contains("\u25cb one") && shown.contains("\u25cb two"));
        assertTrue(shown, shown.contains("<script>"));
        assertFalse(shown, shown.contains("<b>") || shown.contains("<u>"));
    }

    /** An empty file is refused with its reason; a file with content passes. */
    @Test
    public void anEmptyAttachmentIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File empty = new File(context.getCacheDir(), "empty.png");
        empty.createNewFile();
        assertFalse(FileUtil.validateFileSize("photo", empty.getPath(), context));
        assertEquals("File size is 0 kb", ShadowToast.getTextOfLatestToast());
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        assertTrue(FileUtil.validateFileSize("photo", photo.getPath(), context));
    }
}

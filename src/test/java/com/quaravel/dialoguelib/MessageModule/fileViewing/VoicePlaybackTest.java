package com.quaravel.dialoguelib.MessageModule.fileViewing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.synetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackTest {

    /** A voice message plays from its attachment view, pauses, and its message shows the player's state. */
    @Test
    public void voiceMessagePlaysAndPauses() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File audio = new File(activity.getCacheDir(), "voice.3gp");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(audio)), info);
        MenuNode message = new MenuNode();
        FileEntry entry = new FileEntry();
        entry.setSource(FileSourceType.filepath);
        entry.setName(audio.getAbsolutePath());

        View view = new FileAttachmentView(activity, (type, file) -> { }, false)
                .createView(message, "Audio", entry, new LinearLayout(activity), new ImageView(activity));
        activity.setContentView(view);
        view.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, message.getLevel());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pauseButton).getVisibility());
        view.findViewById(R.id.pauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, message.getLevel());
        assertEquals(View.VISIBLE, view.findViewById(R.id.playButton).getVisibility());
    }
}

package com.synetra.fileviewinglib.fileviewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.synetra.R;
import com.synetra.fileviewinglib.fileviewing.playback.AudioPlayer;
import com.synetra.fileviewinglib.fileviewing.playback.PlaybackView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FileViewingTest {

    private static Intent viewIntent(String type, File file) {
        FileSource source = new FileSource();
        source.setType(SourceType.filepath);
        source.setPath(file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsFvFullDisplayActivity.class);
        intent.putExtra("strFileType", type);
        intent.putExtra("clsFileInfoData", source);
        return intent;
    }

    @Test
    public void anImageOpensFullScreen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClsFvFullDisplayActivity activity = Robolectric.buildActivity(ClsFvFullDisplayActivity.class, viewIntent("Image", file)).setup().get();
        ImageView image = activity.findViewById(R.id.contentFrame);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingIndicator).getVisibility());
    }

    @Test
    public void aVideoPlaysFullScreenAndAMissingOneIsReported() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        new FileOutputStream(file).close();
        ClsFvFullDisplayActivity activity = Robolectric.buildActivity(ClsFvFullDisplayActivity.class, viewIntent("Video", file)).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlsLayout).getVisibility());
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());

        Robolectric.buildActivity(ClsFvFullDisplayActivity.class, viewIntent("Video", new File(file.getParent(), "gone.mp4"))).setup();
        assertEquals("File doesn't exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAudioFilePlaysAndPauses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp3");
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        FileSource source = new FileSource();
        source.setType(SourceType.filepath);
        source.setPath(file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsFvFilesExtraActivity.class);
        intent.putExtra("com.synetra.fileviewinglib.EXTRA_FILE_TYPE", "Audio");
        intent.putExtra("com.synetra.fileviewinglib.EXTRA_FILE_INFO_DATA", source);
        intent.putExtra("com.synetra.fileviewinglib.EXTRA_FILEVIEW_DATA", new ViewPosition());
        ClsFvFilesExtraActivity activity = Robolectric.buildActivity(ClsFvFilesExtraActivity.class, intent).setup().get();

        activity.findViewById(R.id.playButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pauseButtonId).getVisibility());
        assertTrue(AudioPlayer.getInstance().getMediaPlayer().isPlaying());

        activity.findViewById(R.id.pauseButtonId).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playButtonId).getVisibility());
        assertFalse(AudioPlayer.getInstance().getMediaPlayer().isPlaying());
    }

    @Test
    public void aMediaStoreAudioStartsOnceItIsPrepared() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 200));
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        View view = new PlaybackView(activity, new ViewPosition(), null, false).createView(path, true);
        view.findViewById(R.id.playButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(AudioPlayer.getInstance().getMediaPlayer().isPlaying());
        assertEquals(90, ((android.widget.SeekBar) view.findViewById(R.id.seekBarId)).getMax());
    }
}

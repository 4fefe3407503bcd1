package com.synetra.fileviewinglib.fileviewing;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synetra.fileviewinglib.fileviewing.playback.AudioPlayer;

/**
 * Shows one file through a FileViewer, audio with its playback controls. It reads the type, the
 * FileSource and the ViewPosition under the library's fully qualified extra keys.
 */
public class ClsFvFilesExtraActivity extends AppCompatActivity implements FileViewer.Callback
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String fileType = intent.getStringExtra("com.synetra.fileviewinglib.EXTRA_FILE_TYPE");
        FileSource source = (FileSource) intent.getSerializableExtra("com.synetra.fileviewinglib.EXTRA_FILE_INFO_DATA");
        ViewPosition position = (ViewPosition) intent.getSerializableExtra("com.synetra.fileviewinglib.EXTRA_FILEVIEW_DATA");
        setContentView(new FileViewer(this, this, false).createView(position, fileType, source));
    }

    @Override
    protected void onDestroy()
    {
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    /**
     * A tapped image opens in the full display viewer.
     */
    @Override
    public void onItemSelected(String mediaType, FileSource source)
    {
        Intent intent = new Intent(this, ClsFvFullDisplayActivity.class);
        intent.putExtra("strFileType", mediaType);
        intent.putExtra("clsFileInfoData", source);
        startActivity(intent);
    }

    @Override
    public void onPageChanged(int pageNumber)
    {
    }
}

/*
 * A full-screen activity with no title bar that plays a video in a VideoView with a
 * MediaController. The intent supplies "videoFilePath" and "isStreamUrl": a streaming value is
 * parsed as a URI, any other is used as a file path. Playback starts at the offset held in
 * FileUtils.retryCount, and the close button finishes the activity.
 */
package com.sollaRa.filesBase.fileViewing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import app.res3.LayoutRes;
import app.res3.ViewIds;
import app.util.FileUtils;

public class ClsVideoFullScreen extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            // The window feature and fullscreen flag are set before setContentView, which
            // requestWindowFeature requires.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes.activity_video_full_screen);

            FrameLayout viewerLayout = (FrameLayout) findViewById(ViewIds.video_frame);
            viewerLayout.setVisibility(View.VISIBLE);

            VideoView videoView = (VideoView) findViewById(ViewIds.video_view);
            ImageView btnClose = (ImageView) findViewById(ViewIds.btn_close);

            Intent in = getIntent();

            if (in != null) {

                String filePath = in.getStringExtra("videoFilePath");
                boolean isStreaming = in.getBooleanExtra("isStreamUrl", false);

                // The controller gives the user play, pause and seek controls over the video.
                videoView.setMediaController(new MediaController(this));

                if (isStreaming){
                    videoView.setVideoURI(Uri.parse(filePath));
                }else {
                    videoView.setVideoPath(filePath);
                }

                // seekTo takes milliseconds, so the shared FileUtils.retryCount value serves as
                // the start offset.
                videoView.seekTo(FileUtils.retryCount);
                videoView.start();

            }

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });


        }catch (Exception e){
            // Any failure during setup is only logged, and the activity stays open.
            e.printStackTrace();
        }

    }

}

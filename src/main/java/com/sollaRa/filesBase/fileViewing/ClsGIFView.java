/*
 * Plays an animated GIF. When the view is built, it decodes the file at the static
 * ViewerLayout.sharedPath into a Movie, so that path must be set before the view is inflated. Each
 * onDraw picks the frame for the time elapsed since the first draw, stretches it to the view size
 * and invalidates the view, so drawing repeats while the view is shown.
 */
package com.sollaRa.filesBase.fileViewing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ClsGIFView extends View {
    /**
     * Null when the decode fails; onDraw then draws nothing.
     */
    public Movie movie;
    /**
     * Zero means the animation has not started; the first onDraw stores the current uptime here.
     */
    public long startTime;
    private String filePath;

    public ClsGIFView(Context context, AttributeSet attrs) {
        super(context,attrs);
        loadMovie();
    }


    private void loadMovie(){

        try{

            filePath = ViewerLayout.sharedPath;

            File imagePath = new File(filePath);
            FileInputStream stream = null;

            try {

                stream = new FileInputStream(imagePath);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // If the file could not be opened, stream is still null when decoded; any exception is
            // caught below and movie stays null.
            movie = Movie.decodeStream(stream);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        try{

            canvas.drawColor(Color.TRANSPARENT);
            super.onDraw(canvas);
            final long now = SystemClock.uptimeMillis();

            if (startTime == 0)
            {
                startTime = now;
            }

            if (movie != null)
            {
                final double dur = movie.duration();

                if (dur != 0)
                {
                    // The elapsed time wraps at the duration so the GIF loops: 2500 ms elapsed
                    // with a 1000 ms GIF gives frame time 500.
                    final int relTime = (int) ((now - startTime) % dur);
                    movie.setTime(relTime);
                }

                // Separate X and Y factors stretch the frame to fill the view without keeping its
                // aspect ratio.
                float scaleX = (float) this.getWidth() / (float) movie.width();
                float scaleY = (float) this.getHeight() / (float) movie.height();

                canvas.scale(scaleX, scaleY);
                movie.draw(canvas, 0, 0);
                // Schedules the next draw, so frames keep advancing.
                this.invalidate();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

/*
 * Shows the first entry of a file list full-screen, either as a zoomable still image in
 * ClsMsgTouchImageview or as an animated GIF in a plain ImageView, with a spinner while Glide
 * loads it. createView must run first because it inflates the layout and looks up every view that
 * showFiles and the loaders touch; otherwise those calls throw and the error is only printed. The
 * close and share buttons forward to FileMessageListener, and share passes the list last given to
 * showFiles along with the showShare flag from the constructor. The type string must be exactly
 * "Image" or "Animage"; anything else sets no view visible and loads nothing.
 */
package com.quaravel.jivemsglib.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quaravel.jivemsglib.MessageModule.fileViewing.ClsMsgTouchImageview;

import java.io.File;
import java.util.ArrayList;

public class FileMessageView {

    private View rootView;
    private Context context;
    private Activity activity;
    private RelativeLayout container;
    private LinearLayout infoLayout;
    private ClsMsgTouchImageview touchImageView;
    private ImageView animageView;
    private ImageView closeButton;
    private ImageView shareButton;

    private ProgressBar loadingProgress;
    private ImageView progressIcon;

    private FileMessageListener listener;
    private ArrayList<FileItem> files;

    /**
     * Only read when share is clicked, where it is passed through to the listener.
     */
    private boolean showShare;

    public interface FileMessageListener {

        void onCloseClicked();
        void onShareClicked(ArrayList<FileItem> files, boolean showShare);

    }

    public FileMessageView(Context context, Activity activity, FileMessageListener listener, boolean showShare) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showShare = showShare;
    }

    /**
     * A non-null file wins over the uri. The type names match case-sensitively, so "image" loads
     * nothing.
     */
    private void loadMedia(String type, File file, Uri uri) {
        try {
            if(type.contentEquals("Image"))
                loadImage(file, uri);
            else if(type.contentEquals("Animage")) {
                loadGif(file, uri);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGif(File file, Uri uri) {

        try {

            loadingProgress.setVisibility(View.VISIBLE);
            // asGif makes Glide decode an animated GIF, so a source that is not a GIF ends in
            // onLoadFailed. Both callbacks only hide the spinner and return false, which lets
            // Glide go on with its normal handling of the result or error on the target.
            Glide.with(context)
                    .asGif()
                    .load(file == null ? uri : file)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            loadingProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(animageView);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(File file, Uri uri) {
        try {

            loadingProgress.setVisibility(View.VISIBLE);
            // Besides hiding the spinner, success sets the image view visible again; failure only
            // hides the spinner.
            Glide.with(context)
                    .load(file == null ? uri : file)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadingProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingProgress.setVisibility(View.GONE);
                            touchImageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(touchImageView);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created along with the object, but it reads listener at click time; with no listener the
     * click does nothing.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onCloseClicked();
        }
    };

    /**
     * Reads files when clicked, so it sends whatever list showFiles stored last, or null before
     * the first showFiles call.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onShareClicked(files, showShare);
        }
    };


    public View createView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation sits outside the try, so a failure here reaches the caller instead of being
        // printed.
        rootView = layoutInflater.inflate(LayoutIds.fileMessageView, null);
        try {

            container = (RelativeLayout) rootView.findViewById(ResourceIds.mediaContainer);
            infoLayout = (LinearLayout) rootView.findViewById(ResourceIds.infoLayout);
            touchImageView = (ClsMsgTouchImageview) rootView.findViewById(ResourceIds.touchImageView);
            closeButton = (ImageView) rootView.findViewById(ResourceIds.closeButton);
            shareButton = (ImageView) rootView.findViewById(ResourceIds.shareButton);
            animageView = (ImageView) rootView.findViewById(ResourceIds.gifImageView);
            loadingProgress = (ProgressBar) rootView.findViewById(ResourceIds.loadingProgress);
            progressIcon = (ImageView) rootView.findViewById(ResourceIds.progressIcon);

            //controlling initial visibility
            infoLayout.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, keeps the container's space in the layout while hiding it.
            container.setVisibility(View.INVISIBLE);

            progressIcon.setVisibility(View.INVISIBLE);

            closeButton.setOnClickListener(closeClickListener);
            shareButton.setOnClickListener(shareClickListener);

            //styling
            shareButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.iconTint)));
            // Both buttons get the same tint, resolved from ColorIds.iconTint for the current
            // context.
            closeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.iconTint)));

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void showFiles(String type, ArrayList<FileItem> files){
        try {
            if (type.contentEquals("Image")) {
                touchImageView.setVisibility(View.VISIBLE);
                touchImageView.setMaxZoom(4f);
            } else if (type.contentEquals("Animage")) {
                animageView.setVisibility(View.VISIBLE);
            }

            // Stored before any loading, so share can send the list even when nothing gets
            // displayed. Only index 0 is ever loaded.
            this.files =  files;
            if(files != null && files.size() > 0){
                FileItem file = files.get(0);
                if(file.getType() == FileSourceType.filepath){
                    if (file.getPath() != null && file.getPath().length() > 0) {
                        File mediaFile = new File(file.getPath());
                        // A path that does not exist on disk is skipped without notice: no spinner
                        // is shown and no load starts.
                        if (mediaFile.exists()) {
                            loadMedia(type, mediaFile, null);
                        }
                    }
                }
                else if(file.getType() == FileSourceType.fileUri) {
                    if (file.getUri() != null) {
                        loadMedia(type, null, Uri.parse(file.getUri()));
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


}

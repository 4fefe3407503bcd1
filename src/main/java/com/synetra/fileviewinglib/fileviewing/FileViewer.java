/*
 * Builds an Android view for one media item and fills it according to a media-type string.
 * createView inflates the layout, looks up its container, image view, progress bar and overlay,
 * wires click handlers, then dispatches: images and animated images load into the image view
 * through Glide while a tinted spinner shows until the load ends, and audio is embedded as a
 * PlaybackView inside the container. Page changes reported by that PlaybackView, and image taps
 * while not locked, go to the Callback. Each step catches and prints its exceptions, so a failure
 * leaves a partly filled view instead of throwing.
 */
package com.synetra.fileviewinglib.fileviewing;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synetra.fileviewinglib.fileviewing.playback.PlaybackView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.io.File;

public class FileViewer implements PlaybackView.ProgressListener
{
    private final Context context;
    private View rootView;
    private ImageView imageView;
    private LinearLayout container;
    private final Callback listener;
    /**
     * Replaced on every audio embed; this PlaybackView reports page progress back through
     * onProgress.
     */
    private PlaybackView viewer;
    private ProgressBar progressBar;
    private RelativeLayout overlay;
    private boolean autoPlay;
    /**
     * Fixed at construction; when true, image taps are not forwarded, and the flag is also handed
     * to each PlaybackView.
     */
    private final boolean locked;

    /**
     * No views exist until createView runs; the visibility helpers check for null, so calls before
     * then do nothing.
     */
    public FileViewer(Context context, Callback listener, boolean locked) {
        this.context  = context;
        this.listener = listener;
        this.locked   = locked;
    }

    /**
     * Creates a fresh PlaybackView with this viewer as its ProgressListener and replaces whatever
     * the container held with the returned view; a null view or missing container leaves the
     * container unchanged.
     */
    private void showEmbedded(Context context, String filePath, boolean autoPlay, ViewPosition viewPosition)  {
        try {
            viewer = new PlaybackView(context, viewPosition, this, locked);
            View v = viewer.createView(filePath, autoPlay);
            if (v != null && container != null) {
                container.removeAllViews();
                container.addView(v);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Feeds the animated-image path: a non-empty file path is passed to loadImage as a File with
     * no existence check, while a URI string is loaded only if the content resolver can open it.
     * Any other source type starts no load.
     */
    private void loadFromSource(Context context, FileSource source) {
        try {
            if (source.getType() == SourceType.filepath) {
                String path = source.getPath();
                if (path != null && path.length() > 0) {
                    loadImage(new File(path), null);
                }
            } else if (source.getType() == SourceType.fileUri) {
                String strUri = source.getUri();
                if (strUri != null && strUri.length() > 0 && UriUtils.isOpenable(context, strUri))
                    loadImage(null, Uri.parse(strUri));
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Hides the audio container and shows the image with its spinner before the load starts; the
     * listener in loadImage hides the spinner once Glide finishes or fails.
     */
    private void showAnimatedImage(Context context, FileSource source) {
        try {
            setContainerVisible(false);
            setImageVisible(true);
            setProgressVisible(true);
            loadFromSource(context, source);
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Shows only the container and hides the spinner at once, because no asynchronous load
     * follows. Only filepath sources are embedded; a fileUri source leaves the container as
     * inflated.
     */
    private void showAudio(Context context, FileSource source, ViewPosition viewPosition) {
        try {
            setProgressVisible(false);
            setImageVisible(false);
            setContainerVisible(true);
            if (source.getType() == SourceType.filepath) {
                String path = source.getPath();
                if (path != null && path.length() > 0) {
                    showEmbedded(context, path, autoPlay, viewPosition);
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * GONE rather than INVISIBLE, so a hidden spinner takes no layout space; the same holds for
     * the two helpers below.
     */
    private void setProgressVisible(boolean visible) {
        try {
            if (progressBar != null) {
                if (visible)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Unlike the animated path, a file path is loaded only if the file exists, and the load goes
     * through loadThumbnail, which decodes a still Drawable.
     */
    private void showImage(Context context, FileSource source) {
        try {
            setContainerVisible(false);
            setImageVisible(true);
            setProgressVisible(true);
            if (source.getType() == SourceType.filepath) {
                String path = source.getPath();
                if (path != null && path.length() > 0) {
                    File f = new File(path);
                    if (f.exists()) {
                        loadThumbnail(f, null);
                    }
                }
            } else if (source.getType() == SourceType.fileUri) {
                String strUri = source.getUri();
                if (strUri != null && strUri.length() > 0 && UriUtils.isOpenable(context, strUri))
                    loadThumbnail(null, Uri.parse(strUri));
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    private void setImageVisible(boolean visible) {
        try {
            if (imageView != null) {
                if (visible)
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.GONE);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    private void setContainerVisible(boolean visible) {
        try {
            if (container != null) {
                if (visible)
                    container.setVisibility(View.VISIBLE);
                else
                    container.setVisibility(View.GONE);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Matching is case-insensitive, so "Image" and "IMAGE" both reach showImage. A null type, a
     * null source or an unknown type such as "video" does nothing, leaving every section at its
     * inflated visibility.
     */
    private void dispatchByType(Context context, String mediaType, FileSource source, ViewPosition viewPosition) {
        if (mediaType != null && source != null) {
            try {
                switch (mediaType.toLowerCase()) {
                    case "audio":
                        showAudio(context, source, viewPosition);
                        break;
                    case "image":
                        showImage(context, source);
                        break;
                    case "animage":
                        showAnimatedImage(context, source);
                        break;
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
    /**
     * Expects one of image or imageUri; a non-null file wins over the URI. asGif decodes the
     * source as an animated GIF into the image view. Both listener methods hide the spinner and
     * return false, so Glide still applies the result or error to the target as usual.
     */
    private void loadImage(File image, Uri imageUri) {
        try {
            Glide.with(context).asGif().load(image != null ? image : imageUri).addListener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    setProgressVisible(false);
                    return false;
                }
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    setProgressVisible(false);
                    return false;
                }
            }).into(imageView);
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Same file-or-URI choice and spinner handling as loadImage, but decodes to a general Drawable
     * instead of a GIF.
     */
    private void loadThumbnail(File image, Uri imageUri) {
        try {
            // Bypass both memory and disk caches so the current file content is always shown
            Glide.with(context).load(image != null ? image : imageUri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    setProgressVisible(false);
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    setProgressVisible(false);
                    return false;
                }
            }).into(imageView);
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * The image listener captures mediaType and source, so a tap reports the item this view shows.
     * The container gets a listener that does nothing, which makes it clickable so taps on
     * embedded audio are consumed there.
     */
    private void setClickListeners(String mediaType, FileSource source) {
        try {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are final, so whether a tap is forwarded is fixed for the life
                    // of this viewer.
                    if (listener != null && !locked)
                        listener.onItemSelected(mediaType, source);
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { /* No Op: Eat Clicks */ }
            });
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Called by the embedded PlaybackView; passes its page number unchanged to the Callback when
     * one was given.
     */
    @Override
    public void onProgress(int pageNumber) {
        if (listener != null)
            listener.onPageChanged(pageNumber);
    }

    /**
     * Fills the view fields that every display helper needs, so it must run before them; each call
     * inflates a new root and rebinds the fields to it. The parameter named pageNumber is the
     * ViewPosition passed on to PlaybackView. If inflation throws on the first call, null is
     * returned.
     */
    public View createView(ViewPosition pageNumber, String mediaType, FileSource source) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the caller is responsible for attaching the returned
            // view.
            rootView = inflater.inflate(LayoutIds.layoutIdFirst, null);
            container = rootView.findViewById(ViewIds.container);
            imageView = rootView.findViewById(ViewIds.image);
            progressBar = rootView.findViewById(ViewIds.progress);
            // SRC_IN keeps the spinner drawable's shape and replaces its colour with the library
            // colour.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, ColorIds.colorIdThird), PorterDuff.Mode.SRC_IN);
            overlay = rootView.findViewById(ViewIds.overlay);
            setClickListeners(mediaType, source);
            // Dispatch comes last because the show methods use the views looked up above.
            dispatchByType(context, mediaType, source, pageNumber);
        } catch (Exception ex) { ex.printStackTrace(); }
        return rootView;
    }
    /**
     * Receives taps on the item, only when not locked, and page changes from the embedded player.
     */
    public interface Callback {
        void onItemSelected(String mediaType, FileSource source);
        void onPageChanged(int pageNumber);
    }
}

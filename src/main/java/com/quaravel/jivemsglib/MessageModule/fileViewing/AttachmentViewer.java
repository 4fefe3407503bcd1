/*
 * Builds and fills an attachment view for one message, picking how to show it from a type string:
 * a static image, an animated (GIF) image, an audio player, or an "emotune" that is played through
 * the shared AudioPlayer singleton. inflateView is the entry point: it inflates the layout, stores
 * the container, image, progress bar and overlay views in fields, wires the click handlers and
 * then calls dispatchType. Every other method works on those fields, so each must be called only
 * after inflateView has run. Images are loaded with Glide, which hides the progress bar when
 * loading finishes. While an emotune plays, a small "playing" icon sits on the overlay, and the
 * AudioPlayer listener callbacks remove it again through clearOverlay.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ResDrawables;
import app.resource.ResourceIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer;
import com.quaravel.jivemsglib.MessageModule.fileViewing.playback.PlaybackView;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Implements both PlaybackView.Callback and AudioPlayer.Listener. Of the listener methods, only
 * finish and stop do anything: they clear the overlay icon.
 */
public class AttachmentViewer implements PlaybackView.Callback, AudioPlayer.Listener {
    private Context context;
    private Callback callback;

    private View rootView;
    private LinearLayout container;
    private ImageView imageView;
    private ProgressBar progressBar;
    private RelativeLayout overlay;
    private PlaybackView player;

    /**
     * When true, image taps are not forwarded to the callback, and the flag is passed on to each
     * PlaybackView.
     */
    private boolean readOnly;
    private boolean autoPlay;

    public AttachmentViewer(Context context, Callback callback, boolean readOnly) {
        this.context = context;
        this.callback = callback;
        this.readOnly = readOnly;

    }

    /**
     * Creates a new PlaybackView on each call and swaps its view into the container, replacing
     * whatever was there. If createView returns null, the container keeps its current children.
     */
    private void showPlayer(Context context, String path, boolean autoplay, FileMessage fileMessage) {
        try {
            this.player = new PlaybackView(context, fileMessage, this, readOnly);
            View view = player.createView(path, autoplay);

            if (view != null) {
                if (this.container != null) {
                    container.removeAllViews();
                    container.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type string selects the branch, and an unknown or null type shows nothing. The Audio,
     * Image and Animage branches need a non-null item. The Emotune branch reads only the message.
     */
    private void dispatchType(Context context,
                              String type,
                              FileItem item,
                              FileMessage message,
                              LinearLayout layout,
                              ImageView img) {
        try {
            if (type != null) {
                switch (type) {
                    case "Audio":
                        if (item != null)
                            showAudio(context, item, message);
                        break;
                    case "Image":
                        if (item != null)
                            showImage(context, item, layout, img);
                        break;
                    case "Animage":
                        if (item != null)
                            showAnimage(context, item, layout, img);
                        break;
                    case "Emotune":
                        showEmotune(message);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the source as a GIF into the imageView field, using the file when it is non-null and
     * otherwise the URI. On failure it empties and hides the passed layout and shows the
     * load-failed drawable on the passed img.
     */
    private void loadBitmap(File file, Uri uri, final LinearLayout layout,
                            final ImageView img) {
        try {
            Glide.with(context).asGif().load((file != null) ? file : uri)
                    .listener(new RequestListener<GifDrawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            try {
                                setProgressVisible(false);
                                layout.removeAllViews();
                                layout.setVisibility(View.GONE);
                                img.setVisibility(View.VISIBLE);
                                img.setImageResource(ResDrawables.loadFailed);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning false lets Glide go on with its own failure handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            setProgressVisible(false);
                            // Returning false lets Glide place the loaded drawable into imageView
                            // itself. The listener only hides the spinner.
                            return false;
                        }
                    }).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDrawable(File file, Uri uri, final LinearLayout layout,
                              final ImageView img) {
        try {
            // Skips both the memory and disk caches, so each load reads the file or URI again. A
            // changed file at the same path therefore shows its new content.
            Glide.with(context).load((file != null) ? file : uri)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                setProgressVisible(false);
                                layout.removeAllViews();
                                layout.setVisibility(View.GONE);
                                img.setVisibility(View.VISIBLE);
                                img.setImageResource(ResDrawables.loadFailed);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            setProgressVisible(false);
                            return false;
                        }

                    }).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the rootView tag read at click time, not at setup. A tag that is not a FileMessage
     * throws on the cast, and the catch swallows it, so nothing happens.
     */
    private void setClickListeners(final String path, final FileItem item) {
        try {
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FileMessage msg = null;
                        if (rootView != null) {
                            msg = (FileMessage) rootView.getTag();
                        }

                        // An "emotune" folder plays the sound again instead of notifying the
                        // callback, and this happens even in read-only mode.
                        if (msg != null && msg.getFolder() != null && msg.getFolder().equals("emotune")) {
                            playEmotune(msg);
                        } else {
                            if (AttachmentViewer.this.callback != null && !AttachmentViewer.this.readOnly) {
                                AttachmentViewer.this.callback.onAttachmentClick(path, item);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The visibility setters ignore a null view, so they are harmless before inflateView has found
     * the views.
     */
    private void setContainerVisible(boolean bool) {
        try {
            if(this.container != null){
                if(bool){
                    container.setVisibility(View.VISIBLE);
                }
                else {
                    container.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setImageVisible(boolean bool) {
        try{
            if(this.imageView != null){
                if(bool){
                    this.imageView.setVisibility(View.VISIBLE);
                }
                else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setProgressVisible(boolean bool) {
        try {
            if (this.progressBar != null){
                if(bool){
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    this.progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used for animated images. Unlike showImage, the filepath branch does not check that the file
     * exists, and a missing file ends in Glide's failure path. A source type other than filepath
     * or fileUri loads nothing.
     */
    private void loadImageFromSource(Context context, FileItem item, LinearLayout layout,
                                     ImageView img) {
        try {
            if (item.getType() == FileSourceType.filepath) {
                String filepath = item.getPath();
                if (filepath != null && filepath.length() > 0) {
                    loadBitmap(new File(filepath), null, layout, img);
                }

            } else if (item.getType() == FileSourceType.fileUri) {
                String uri = item.getUri();

                // FileUtils.canOpenUri is checked first, so an unreadable URI never reaches Glide.
                if (uri != null && uri.length() > 0 && FileUtils.canOpenUri(context, uri)) {
                    loadBitmap(null, Uri.parse(uri), layout, img);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the container and shows the image with the spinner. The spinner stays up until a Glide
     * listener hides it.
     */
    private void showAnimage(Context context, FileItem item, LinearLayout layout, ImageView img) {
        try {
            setContainerVisible(false);
            setImageVisible(true);
            setProgressVisible(true);

            loadImageFromSource(context, item, layout, img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImage(Context context, FileItem item, LinearLayout layout, ImageView img) {
        try {
            setContainerVisible(false);
            setImageVisible(true);
            setProgressVisible(true);

            if (item.getType() == FileSourceType.filepath) {
                String filepath = item.getPath();

                if (filepath != null && filepath.length() > 0) {
                    File file = new File(filepath);
                    // A missing file is skipped before Glide is called, so no load-failed drawable
                    // is shown for it.
                    if (file.exists()) {
                        loadDrawable(file, null, layout, img);
                    }
                }
            } else if (item.getType() == FileSourceType.fileUri) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0 && FileUtils.canOpenUri(context, uri)) {
                    loadDrawable(null, Uri.parse(uri), layout, img);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmotune(FileMessage message) {
        try {
            setContainerVisible(false);
            setImageVisible(true);
            setProgressVisible(false);

            // getProgress is used directly as the drawable resource for the image.
            imageView.setImageResource(message.getProgress());

            // Type code -1 autoplays only when the callback's current message has the same
            // getMessageCopy value and play is enabled. Otherwise the message is set to 0, so a
            // later rebind does not try again.
            if(message.getTypeCode() == -1){
                if(callback != null && callback.getMessage() != null &&
                        callback.getMessage().getMessageCopy().equals(message.getMessageCopy())){
                    if(callback.isPlayEnabled()){
                        playEmotune(message);
                    }
                }
                else {
                    message.setTypeCode(0);
                }
            }
            else if(message.getTypeCode() == 1){
                AudioPlayer.getInstance().setListener(this);
                addPlaceholderIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only filepath sources get a player, because a URI-backed audio item leaves the container
     * empty. autoPlay is passed as currently stored.
     */
    private void showAudio(Context context, FileItem item, FileMessage fileMessage) {
        try {
            setProgressVisible(false);
            setImageVisible(false);
            setContainerVisible(true);

            if (item.getType() == FileSourceType.filepath) {
                String filepath = item.getPath();
                if (filepath != null && filepath.length() > 0) {
                    showPlayer(context, filepath, autoPlay, fileMessage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished() {
        clearOverlay();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {
        clearOverlay();
    }

    @Override
    public void onProgress(int percent) {

    }

    /**
     * Clears the overlay first, so repeated calls leave exactly one icon. The icon is 20dp square,
     * centered, at 0.8 alpha and 2dp elevation, and tinted with the icon tint color.
     */
    public void addPlaceholderIcon() {
        try {
            clearOverlay();
            int iconSize = FileUtils.dpToPx(context, 20f);
            ImageView icon = new ImageView(context);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            icon.setLayoutParams(iconParams);

            this.overlay.addView(icon, iconParams);

            icon.setAlpha(0.8f);
            icon.bringToFront();
            icon.setElevation(FileUtils.dpToPx(context, 2f));
            icon.setImageResource(ResDrawables.playingIcon);
            icon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ColorIds.iconTint)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rootView even when a later step throws, so the caller may get a view only partly set
     * up, or null if inflation failed. The view lookups must come before setClickListeners and
     * dispatchType, because both read these fields.
     */
    public View inflateView(FileMessage fileMessage, String path, FileItem file, LinearLayout layout, ImageView img) {
        try {
            // The layout is inflated without a parent, so its root layout params are not resolved
            // here, and the caller attaches the returned view.
            this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.attachmentView, null);
            this.container = (LinearLayout) rootView.findViewById(ResourceIds.resourceIdContainer);
            this.imageView = (ImageView) rootView.findViewById(ResourceIds.resourceIdImage);

            this.progressBar = (ProgressBar) rootView.findViewById(ResourceIds.resourceIdProgress);

            this.progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(context, ColorIds.progressTint),
                            PorterDuff.Mode.SRC_IN);

            this.overlay = rootView.findViewById(ResourceIds.resourceIdOverlay);

            setClickListeners(path, file);
            // The path argument is what dispatchType matches against Audio, Image, Animage and
            // Emotune.
            dispatchType(context, path, file, fileMessage, layout, img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.rootView;
    }

    /**
     * The sound name comes from the message note with its last extension removed, then prefixed
     * with "raw/". For example, the note "chime.mp3" gives "raw/chime". A null note is treated as
     * an empty name.
     */
    public void playEmotune(FileMessage fileMessage) {
        try {
            String emotune = "";
            if(fileMessage.getNote() != null){
                emotune = fileMessage.getNote();
            }

            int index = emotune.lastIndexOf(".");
            if(index != -1){
                emotune = emotune.substring(0, index);
            }

            emotune = "raw/" + emotune;

            // After starting playback, this viewer is registered as the listener and audio focus
            // is requested. The icon is added last, so the onStopped and onFinished callbacks can
            // remove it.
            AudioPlayer.getInstance().attachProgressListener(fileMessage);
            AudioPlayer.getInstance().play(context, emotune, false, true, this);
            AudioPlayer.getInstance().setListener(AttachmentViewer.this);
            AudioPlayer.getInstance().requestFocus();
            addPlaceholderIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearOverlay(){
        try {
            // Removes every overlay child except the image and the progress bar
            for (int i = 0; this.overlay.getChildCount() > 0; ){
                // The index moves forward only past kept views. After a removal, the next child
                // shifts into slot i, so i is not incremented. The loop ends once i reaches the
                // child count.
                if(i >= this.overlay.getChildCount()){
                    break;
                }

                View view = this.overlay.getChildAt(i);

                if(view.getId() == ResourceIds.resourceIdImage ||
                        view.getId() == ResourceIds.resourceIdProgress){
                    i++;
                    continue;
                }

                this.overlay.removeView(view);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * getMessage and isPlayEnabled are read only by showEmotune to decide on autoplay.
     * onAttachmentClick is called on image taps when the viewer is not read-only.
     */
    public interface Callback{
        void onAttachmentClick(String path, FileItem item);

        FileMessage getMessage();

        boolean isPlayEnabled();
    }
}

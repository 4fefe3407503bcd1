/*
 * Builds the view for one file attachment and fills it according to a type string: "Audio" embeds
 * an AudioPlayerView in the content layout, while "Image" and "Animage" load a picture or GIF with
 * Glide into the preview image behind a progress spinner. createView inflates the layout and looks
 * up the widgets, then binds the click handlers and dispatches through bindByType, so every helper
 * relies on those widgets being set first. Files come either from a filesystem path, read from the
 * entry's name, or from a content URI, read from the entry's getMimeType value. When a load fails,
 * the caller's parent layout is emptied and hidden and the caller's image view shows an error
 * drawable; taps on the preview go to the OnFileClickListener unless readOnly is set.
 */
package com.quaravel.dialoguelib.MessageModule.fileViewing;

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
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import app.resources3.ColorIds;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import java.io.File;

/**
 * Implements AudioPlayerView.AudioPlayerListener so it can pass itself to each AudioPlayerView it
 * creates.
 */
public class FileAttachmentView implements AudioPlayerView.AudioPlayerListener{
    private final Context context;
    /**
     * May be null; the preview click handler checks for that before calling it.
     */
    private final  OnFileClickListener listener;
    /**
     * Blocks preview clicks here and is handed on to AudioPlayerView, which disables its controls.
     */
    private final boolean readOnly;
    private View rootView;
    private LinearLayout contentLayout;
    private ImageView previewImage;
    private ProgressBar loadingBar;
    private RelativeLayout mediaContainer;
    private boolean autoPlay;
    private AudioPlayerView audioPlayer;


    /**
     * Only stores the arguments; all widget fields stay null until createView inflates the layout.
     */
    public FileAttachmentView(Context context, FileAttachmentView.OnFileClickListener listener, boolean readOnly) {
        super();
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    /**
     * Creates a new AudioPlayerView for the message on each call and replaces whatever the content
     * layout held, so only one player is shown; if the content layout was not found or createView
     * returned null, nothing is added.
     */
    private void setupAudioPlayer(Context context, String attachmentLocation, boolean autoPlay, MenuNode message) {
        try {
            this.audioPlayer = new AudioPlayerView(context, message, this, this.readOnly);
            View audioPlayerView = this.audioPlayer.createView(attachmentLocation, autoPlay);
            if (audioPlayerView != null && this.contentLayout != null) {
                this.contentLayout.removeAllViews();
                this.contentLayout.addView(audioPlayerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A filepath source is read from the entry's name; a fileUri source is read from its
     * getMimeType value, which must pass FileUtil.canOpenUri. Unlike showImageAttachment, a path
     * is not checked for existence first. Any other source, or an empty value, starts no load, so
     * the spinner shown by showAnimatedImage stays visible.
     */
    private void loadFileAttachment(Context context, FileEntry file, LinearLayout parent, ImageView imageView) {
        try {
            if (file.getSource() == FileSourceType.filepath) {
                String path = file.getName();
                if (path != null && path.length() > 0) {
                    this.loadGifInto(new File(path), null, parent, imageView);
                }
            } else if (file.getSource() == FileSourceType.fileUri) {
                String path = file.getMimeType();
                if (path != null && path.length() > 0 && FileUtil.canOpenUri(context, path)) {
                    this.loadGifInto(null, Uri.parse(path), parent, imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the preview and spinner and hides the audio container before the GIF load starts; the
     * Glide callbacks hide the spinner again.
     */
    private void showAnimatedImage(Context context, FileEntry attachment, LinearLayout parent, ImageView imageView) {
        try {
            this.setContainerVisible(false);
            this.setImageVisible(true);
            this.setProgressVisible(true);
            this.loadFileAttachment(context, attachment, parent,imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner and preview and shows the content layout for the player. Only filepath
     * sources are played; a fileUri audio entry or an empty path leaves the content layout visible
     * with no player added.
     */
    private void showAudioAttachment(Context context, FileEntry audioAttachment, MenuNode message) {
        try {
            this.setProgressVisible(false);
            this.setImageVisible(false);
            this.setContainerVisible(true);
            if (audioAttachment.getSource() == FileSourceType.filepath) {
                String path = audioAttachment.getName();
                if (path != null && path.length() > 0) {
                    this.setupAudioPlayer(context, path, this.autoPlay, message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setProgressVisible(boolean visible) {
        try {
            if (this.loadingBar != null) {
                if (visible) {
                    this.loadingBar.setVisibility(View.VISIBLE);
                } else {
                    this.loadingBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same visibility set-up as showAnimatedImage, but a filepath must exist on disk before
     * loading. If the file is missing, the URI cannot be opened or the source is neither type, no
     * load starts and the spinner remains visible.
     */
    private void showImageAttachment(Context context, FileEntry imageAttachment, LinearLayout parent, ImageView attachedImage) {
        try {
            this.setContainerVisible(false);
            this.setImageVisible(true);

            this.setProgressVisible(true);
            if (imageAttachment.getSource() == FileSourceType.filepath) {
                String path = imageAttachment.getName();
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        this.loadImageInto(file, null, parent, attachedImage);
                    }
                }
            } else if (imageAttachment.getSource() == FileSourceType.fileUri) {
                String path = imageAttachment.getMimeType();
                if (path != null && path.length() > 0 && FileUtil.canOpenUri(context, path)) {
                    this.loadImageInto(null, Uri.parse(path), parent, attachedImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setImageVisible(boolean set) {
        try {
            if (this.previewImage != null) {
                if (set) {
                    this.previewImage.setVisibility(View.VISIBLE);
                } else {
                    this.previewImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setContainerVisible(boolean set) {
        try {
            if (this.contentLayout != null) {
                if (set) {
                    this.contentLayout.setVisibility(View.VISIBLE);
                } else {
                    this.contentLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on the exact, case-sensitive type string; a null type or entry, or any other
     * string, changes nothing, so the layout keeps its inflated visibility.
     */
    private void bindByType(Context context, String type, FileEntry file, MenuNode message, LinearLayout parent, ImageView imageView) {
        try {
            if (!(type == null || file == null) ) {
                switch (type) {
                    case "Audio": {
                        this.showAudioAttachment(context, file, message);
                        break;
                    }
                    case "Image": {
                        this.showImageAttachment(context, file, parent, imageView);
                        break;
                    }
                    case "Animage": {
                        this.showAnimatedImage(context, file, parent,imageView);
                        break;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the file if one is given, otherwise the URI, as a GIF into the preview image. A source
     * that fails to load or decode as a GIF runs onLoadFailed, which hides the spinner, clears and
     * hides the caller's parent layout and shows the error drawable in the caller's image view.
     * Both callbacks return false, so Glide still applies its own handling to the target
     * afterwards.
     */
    private void loadGifInto(File file, Uri uri, LinearLayout parent, ImageView imageView) {
        try {
            Glide.with(context)
                    .asGif()
                    .load(file != null ? file : uri)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<GifDrawable> target, boolean isFirstResource) {
                            try {
                                FileAttachmentView.this.setProgressVisible(false);
                                parent.removeAllViews();
                                parent.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(DrawableIds.errorImage);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                       Target<GifDrawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            FileAttachmentView.this.setProgressVisible(false);
                            return false;
                        }
                    })
                    .into(this.previewImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same flow as loadGifInto for static images, but memory and disk caching are skipped, so each
     * call decodes the source afresh and a file replaced at the same path shows its new content.
     */
    private void loadImageInto(File file, Uri uri,final LinearLayout parent, final ImageView imageView) {
        try {
            Glide.with(context).load(file != null ? file : uri)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            try {
                                FileAttachmentView.this.setProgressVisible(false);
                                parent.removeAllViews();
                                parent.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(DrawableIds.errorImage);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            FileAttachmentView.this.setProgressVisible(false);
                            return false;
                        }
                    }).into(this.previewImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindClickListeners(final String type, final FileEntry fileEntry) {
        try {
            // Taps on the preview pass the type and entry given to createView to the listener,
            // unless readOnly is set or no listener exists.
            this.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FileAttachmentView.this.listener != null && !FileAttachmentView.this.readOnly) {
                        FileAttachmentView.this.listener.onFileClicked(type, fileEntry);
                    }
                }
            });
            // An empty handler still marks the content layout clickable, so taps on it are
            // consumed there and do nothing.
            this.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the attachment layout without a parent and looks up its widgets. Click handlers are
     * bound before bindByType, so they are in place when loading starts. parent and imageView
     * belong to the caller and are changed only when a load fails. Exceptions are only printed, so
     * the returned root may be only partly set up.
     */
    public View createView(MenuNode message, String type, FileEntry fileEntry, LinearLayout parent, ImageView imageView) {
        try {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rootView = inflater.inflate(LayoutIds.fileAttachment,null);
            this.contentLayout = (LinearLayout)this.rootView.findViewById(ViewIds.attachmentContent);
            this.previewImage = (ImageView)this.rootView.findViewById(ViewIds.attachmentImage);
            this.loadingBar = (ProgressBar)this.rootView.findViewById(ViewIds.attachmentProgress);
            // Tints the spinner's indeterminate drawable with the progressTint colour, replacing
            // its own colours via SRC_IN.
            this.loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this.context, ColorIds.progressTint), PorterDuff.Mode.SRC_IN);
            this.mediaContainer = (RelativeLayout)this.rootView.findViewById(ViewIds.attachmentMediaContainer);

            this.bindClickListeners(type, fileEntry);
            this.bindByType(this.context, type, fileEntry,message,parent,imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.rootView;
    }

    /**
     * Receives the type string and entry of a tapped preview.
     */
    public interface OnFileClickListener {
        void onFileClicked(String type, FileEntry fileEntry);
    }

}

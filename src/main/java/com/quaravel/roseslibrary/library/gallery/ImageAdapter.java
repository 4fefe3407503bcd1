package com.quaravel.roseslibrary.library.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.theme.res.AppIcons;
import app.theme.AppIds;
import app.theme.AppLayouts;

import com.quaravel.roseslibrary.library.ItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Treats each item's author field as a local image path. Items whose file does not exist show a
 * placeholder instead.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ThumbHolder> {

    private ArrayList<ItemData> items;
    private Context context;

    public ImageAdapter(Context context, ArrayList<ItemData> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * True only for an existing regular file. Null, empty, directory and missing paths all give
     * false.
     */
    private boolean isLocalFile(String link) {

        try {
            if (link != null && link.length() > 0) {
                File destPath = new File(link);
                return destPath.exists() && destPath.isFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void loadThumbnail(String link, ImageView container) {

        try {
            if (link != null && link.length() > 0) {
                File destPath = new File(link);
                if (destPath.exists())
                    Glide
                            .with(context)
                            .load(destPath)
                            .into(container);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {

        final ItemData item = items.get(position);
        // DownloadQueue writes the download to this same author path, so the real thumbnail
        // appears once the file exists and the row is rebound.
        if(isLocalFile(item.getAuthor())) {
            loadThumbnail(item.getAuthor(), holder.thumbnail);
        } else {
            // Set explicitly because holders are recycled and would otherwise keep the previous
            // item's image.
            holder.thumbnail.setImageResource(AppIcons.thumbnail_placeholder);
        }
    }
    @Override
    public void onBindViewHolder(final ThumbHolder holder, final int position, final List<Object> payloads) {
        // Item payloads need no extra binding; everything else takes the default path
        if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof ItemData)) {
            // The base implementation ends in the two-argument onBindViewHolder, i.e. a full
            // rebind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(AppLayouts.gallery_item, parent, false);
        return new ThumbHolder(view);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    class ThumbHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private RelativeLayout container;

        private ThumbHolder(View view) {

            super(view);
            try
            {
                this.thumbnail = view.findViewById(AppIds.thumbnail_image);
                this.container = view.findViewById(AppIds.thumbnail_container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

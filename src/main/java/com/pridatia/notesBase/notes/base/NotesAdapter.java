/*
 * Shows a list of Note objects as rows in a RecyclerView. onCreateViewHolder inflates
 * LayoutIds.noteItem, and NoteViewHolder looks up the row's child views once per inflated row.
 * onBindViewHolder then fills those views from the note at the given position: title, dates and
 * group id text, the rich body text, a background chosen by lock state, a status icon chosen by
 * sync state and status text, and a bottom margin that is different for the last row. The adapter
 * keeps the list reference passed to its constructor rather than a copy, so whatever the owner
 * puts in that list is what getItemCount and binding see.
 */
package com.pridatia.notesBase.notes.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids3.IconIds;
import app.LayoutIds;
import app.StatusIcons;
import app.ViewIds;
import app.data.model.Note;
import app.model4.Status;
import app.util2.AppUtils;

import com.teldelin.richedittextlib.base.Cls_RichTextView;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
    /**
     * The caller's own list, so after changing it the caller has to use RecyclerView's notify
     * methods for rows to redraw.
     */
    private ArrayList<Note> items;
    /**
     * Used by setItemBackground to load drawables and by the margin calculation for screen type.
     */
    private Context context;

    public NotesAdapter(Context context, ArrayList<Note> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NotesAdapter.NoteViewHolder holder, int position) {
        try {
            Note item = items.get(position);
            if (item != null) {
                String title = item.getTitle();
                // The title is shown only when it is non-empty and the global AppUtils.isSyncing
                // flag is true; otherwise the title view is cleared and hidden.
                if (title != null && title.length() > 0  && AppUtils.isSyncing) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleView.setText("");
                }
                String subtitle = item.getModifiedDate();
                if (subtitle != null && subtitle.length() > 0) {
                    holder.subtitleView.setText(subtitle);
                    holder.labelView.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setText("");
                    holder.labelView.setVisibility(View.GONE);
                }
                // labelView visibility is set by the subtitle check and then set again here, so
                // the created date decides the final state: a modified date "x" with an empty
                // created date ends with the label GONE.
                String date = item.getCreatedDate();
                if (date != null && date.length() > 0) {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(date);
                } else {
                    holder.dateView.setText("");
                    holder.labelView.setVisibility(View.GONE);
                }
                // The stored text is parsed as HTML and then trimmed of trailing whitespace before
                // the rich text view displays it.
                holder.richTextView.setText(new AppUtils().trimTrailingWhitespace(new AppUtils().parseHtml(item.getText())));
                String refId = item.getGroupId();
                if (refId != null && refId.length() > 0) {
                    holder.refIdView.setText(refId);
                } else {
                    // A null or empty group id is shown as the literal text "none".
                    holder.refIdView.setText("none");
                }
            }
            if (items.get(position).isLocked()){
                setItemBackground(holder.container, true);
            }else{
                setItemBackground(holder.container, false);
            }
            // The sync state picks the icon. Pending and sending share the pending icon, sent
            // looks further at the status text, and failed has its own icon. Any other code clears
            // the image and hides the view.
            if(items.get(position).getSyncState() == Status.pending.getCode()){
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(StatusIcons.pending);
            }else if(items.get(position).getSyncState() == Status.sending.getCode()){
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(StatusIcons.pending);
            }else  if(items.get(position).getSyncState() == Status.sent.getCode()){
                // Mapping happens in two steps, status text to a number and then number to an
                // icon; for example "Complete" becomes 2 and shows StatusIcons.complete. A status
                // not listed leaves alertId at -1, so no case runs and the icon view keeps its
                // previous image and visibility.
                int alertId = -1;
                String a = items.get(position).getStatus() ;
                switch (a) {
                    case "Active": alertId = 1;    break;
                    case "Inactive": alertId = 4;    break;
                    case "Cancelled": alertId = 3;    break;
                    case "Complete": alertId = 2;    break;
                    case "Draft":  alertId = 0;    break;
                }
                switch (alertId)
                {
                    case 1:
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(StatusIcons.active);
                        break;
                    case 0:
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(StatusIcons.draft);
                        break;
                    case 4:
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(StatusIcons.inactive);
                        break;
                    case 3:
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(StatusIcons.cancelled);
                        break;
                    case 2:
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(StatusIcons.complete);
                        break;
                }

            }else if(items.get(position).getSyncState() == Status.failed.getCode()){
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(StatusIcons.failed);
            } else {
                // Setting resource 0 clears the image, so a recycled row does not show an icon
                // left over from an earlier note.
                holder.statusIcon.setImageResource(0);
                holder.statusIcon.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams ;
            // The last row gets a fixed bottom margin of 30 px, and the other rows get
            // AppUtils.dpToPx of the screen type. The cast needs the container's parent in the row
            // layout to be a RelativeLayout; if it is not, a ClassCastException is thrown and
            // caught below.
            if (items != null && items.size() > 0 && position == items.size() - 1) {
                layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                layoutParams.bottomMargin = 30;
                holder.container.setLayoutParams(layoutParams);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                layoutParams.bottomMargin = AppUtils.dpToPx(AppUtils.getScreenType(context));
                holder.container.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public NotesAdapter.NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply the layout params without
        // attaching the view, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.noteItem, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The findViewById lookups happen once per inflated row instead of on every bind. refIdView
     * visibility is decided here from AppUtils.isDirty, so changing that flag later only affects
     * rows created after the change.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, subtitleView, labelView, dateView, refIdView;
        public Cls_RichTextView richTextView;
        ImageView statusIcon;
        RelativeLayout container;
        public NoteViewHolder(View itemView) {
            super(itemView);
            try {
                titleView = (TextView) itemView.findViewById(ViewIds.titleText);
                richTextView = itemView.findViewById(ViewIds.richText);
                subtitleView = (TextView) itemView.findViewById(ViewIds.subtitleText);
                container = (RelativeLayout) itemView.findViewById(ViewIds.container);
                statusIcon = itemView.findViewById(ViewIds.statusIcon);
                refIdView = (TextView) itemView.findViewById(ViewIds.refIdText);
                dateView = (TextView) itemView.findViewById(ViewIds.dateText);
                labelView = (TextView) itemView.findViewById(ViewIds.labelText);
                if (AppUtils.isDirty) {
                    refIdView.setVisibility(View.VISIBLE);
                } else {
                    refIdView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A locked row gets the IconIds.settingsIcon drawable as its background, and an unlocked row
     * gets IconIds.homeIcon. On API 16 and above the drawable is loaded through ContextCompat and
     * set with setBackground; below that, setBackgroundResource is used.
     */
    private void setItemBackground( RelativeLayout container, boolean isLocked) {
        //set item background
        try{
            if (isLocked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    Drawable originalDrawable = ContextCompat.getDrawable(context, IconIds.settingsIcon);
                    container.setBackground(originalDrawable);
                }else{
                    container.setBackgroundResource(IconIds.settingsIcon);
                }
            } else  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable originalDrawable = ContextCompat.getDrawable(context, IconIds.homeIcon);
                    container.setBackground(originalDrawable);
                }else{
                    container.setBackgroundResource(IconIds.homeIcon);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}

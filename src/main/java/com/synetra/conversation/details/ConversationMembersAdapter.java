/*
 * Binds a list of Account objects to RecyclerView rows that show each conversation member's name,
 * avatar and presence color. For each row, onBindViewHolder reads the display name from the email
 * field, loads the avatar through bindAvatar, resolveImagePath and loadImage with Glide, and
 * colors a status dot from resolveStatusColor. Avatar paths and presence colors come from the
 * shared DialogManager instance. A member whose id equals AppUtils.sessionToken gets the thumbnail
 * under AppUtils.userDirPath instead.
 */
package com.synetra.conversation.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.account.Account;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogManager;
import app.profile.images.ImageUtils;
import com.synetra.R;
import com.quaravel.roseslibrary.library.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ConversationMembersAdapter extends RecyclerView.Adapter<ConversationMembersAdapter.MemberViewHolder> {

    private Context context;
    /**
     * Kept as the same object passed in and must not be null, since getItemCount reads its size;
     * changes to it show only after the adapter is notified.
     */
    private ArrayList<Account> members;
    private boolean selectionMode;
    private MemberListener listener;

    /**
     * Caches each inflated row's views so binding can reuse them. A missing id leaves its field
     * null, and the resulting exception is caught in onBindViewHolder.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        private TextView nameText;
        private ImageView avatarView;
        private CardView statusCard;
        private ImageView statusView;

        private MemberViewHolder(View itemView) {
            super(itemView);

            try {

                parentLayout = itemView.findViewById(R.id.mem_parent);
                nameText = itemView.findViewById(R.id.mem_nametv);
                avatarView = itemView.findViewById(R.id.mem_imgview);
                statusCard = itemView.findViewById(R.id.mem_status_cardview);
                statusView = itemView.findViewById(R.id.mem_status);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public ConversationMembersAdapter(Context c, ArrayList<Account> list, MemberListener lis) {
        context = c;
        members = list;
        listener = lis;
    }


    /**
     * An id equal to AppUtils.sessionToken uses the latest thumbnail under the user directory. Any
     * other id asks the current ChatManager, and the result stays null when there is none.
     */
    private String resolveImagePath(String id ) {
        String imgPath = null;
        if(AppUtils.sessionToken != null && AppUtils.sessionToken.contentEquals(id ) ) {
            imgPath = ImageUtils.getLatestThumbnailPath(AppUtils.userDirPath);
        }
        else {
            ChatManager cm = DialogManager.getInstance().dialog;
            if(cm != null) imgPath = cm.getProfilePath(id);
        }

        return imgPath;
    }
    /**
     * Returns "" instead of null when there is no dialog, the id is empty, or the lookup throws,
     * so the caller only tests the length. A non-empty result is a color code without its leading
     * #, which onBindViewHolder adds.
     */
    private String resolveStatusColor(String id ) {

        String colrCode = "";
        try{

            DialogManager cus_man = DialogManager.getInstance();
            if(cus_man.dialog != null && id != null && id.length() > 0) {
                colrCode = cus_man.dialog.getPresenceColor(id, cus_man.dialog.getPresenceStates() );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return colrCode;
    }

    /**
     * The image loads only when img_url names an existing file. A missing file is treated like a
     * failed load. An empty img_url leaves the view untouched.
     * An errorImg of 0 or -1 means hide the view on failure instead of showing a placeholder.
     */
    private void loadImage(String img_url, ImageView imageView, int errorImg ) {

        try{

            if(img_url != null && img_url.length() > 0 ) {
                File profileFile = new File(img_url);
                if(profileFile.exists())
                    Glide.with(context)
                            .load(profileFile)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    try{
                                        if(errorImg == 0 || errorImg == -1 ) {
                                            imageView.setVisibility(View.GONE);
                                        }
                                        else {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageResource( errorImg );
                                        }
                                    }
                                    catch (Exception ed) {
                                        ed.printStackTrace();
                                    }


                                    // Returning false lets Glide go on with its own failure
                                    // handling on the target after the view has been hidden or
                                    // given the error image.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            } ).into( imageView );
                else {
                    // The file check runs before Glide, so a stale path never reaches it. Unlike
                    // the failure listener, this branch does not set the view visible and relies
                    // on bindAvatar having done so.
                    if(errorImg == 0 || errorImg == -1 ) imageView.setVisibility(View.GONE);
                    else imageView.setImageResource( errorImg );
                }

            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first cancels any Glide load still pending for this recycled view, so a previous
     * row's avatar cannot land here. The visibility reset undoes a GONE left by an earlier failed
     * load. A null id or an empty path falls back to the default avatar.
     */
    private void bindAvatar(Account info, ImageView imageView ) {
        try{

            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).clear(imageView);
            if(info.getName() != null ) {

                String profileImg_url = resolveImagePath(info.getName());
                if( profileImg_url != null && profileImg_url.length() > 0 ) {
                    int errImg = R.drawable.default_avatar;

                    loadImage(profileImg_url, imageView, errImg );
                }
                else {
                   imageView.setImageResource( R.drawable.default_avatar );
                }

            }
            else imageView.setImageResource( R.drawable.default_avatar );

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectionMode( boolean flag ) {
        selectionMode = flag;
    }

    /**
     * Rows with an empty name hide the name text. The presence lookup uses the avatarUrl field,
     * which the details fragment fills with the member's online status.
     */
    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        try{
            Account info = members.get(position);
            if(info != null )
            {

                if(info.getEmail() != null && info.getEmail().length() > 0 ) {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(info.getEmail());
                }
                else holder.nameText.setVisibility(View.GONE);

                bindAvatar(info, holder.avatarView );

              // Active members get the highlighted background; the others get the theme's
              // selectableItemBackground, resolved on each bind.
              if(info.isActive()) {
                  holder.parentLayout.setBackground(context.getDrawable( R.drawable.search_background ));
               }
              else {
                   TypedValue outValue = new TypedValue();
                   context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                   holder.parentLayout.setBackgroundResource(outValue.resourceId);
              }

               String presenceLevel = resolveStatusColor( info.getAvatarUrl() );
               if( presenceLevel != null && presenceLevel.length() > 0 ) {
                   holder.statusCard.setVisibility(View.VISIBLE);
                   // Color.parseColor throws on a value that is not a valid color. The outer catch
                   // logs it after the status card has already been made visible.
                   holder.statusView.setBackgroundColor( Color.parseColor( "#"+presenceLevel ));
               }
               else holder.statusCard.setVisibility(View.GONE);

            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int vt) {

        // Inflated without attaching, because RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conv_member_item , parent, false);
        MemberViewHolder viewHolder = new MemberViewHolder(v);
        return  viewHolder;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    public interface MemberListener {
    }
}

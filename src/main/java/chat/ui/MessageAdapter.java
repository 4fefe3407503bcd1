/*
 * Binds chat messages to RecyclerView rows. Each row shows a bubble aligned to the start for
 * incoming messages and to the end otherwise, a footer with the time below it, an icon loaded with
 * Glide and an optional speak button. Holders set their click listeners once, and each bind stores
 * the current message as the tag on the icon and the speak button. The listeners then read the
 * message from the tag instead of using a position, and pass clicks to the MessageListener given
 * at construction.
 */
package chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.resources4.ResourceIds;
import app.resources4.ViewIds;
import chat.model.ChatMessage;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public  class  MessageAdapter	 extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    public interface MessageListener {
        void onItemClick(ChatMessage message);
        void onSpeakClick(ChatMessage message);
    }
    private final MessageListener listener;
    private final Context context;
    /**
     * When false, the speak button stays hidden in every row; when true, it shows only on incoming
     * rows.
     */
    private boolean showSpeak;
    /**
     * Used as a color resource id in ContextCompat.getColor to tint the speak button.
     */
    private int tintAttr;
    private ArrayList<ChatMessage> messages;

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText,timeText;
        private RelativeLayout container,bubble,footer;
        private ImageView iconView,speakButton;

        private MessageViewHolder(View view) {
            super(view);
            try {
                this.messageText = view.findViewById(ViewIds.messageText);
                this.timeText = view.findViewById(ViewIds.timeText);
                this.container  = view.findViewById(ViewIds.container);
                this.bubble  = view.findViewById(ViewIds.bubble);
                this.footer  = view.findViewById(ViewIds.footer);
                this.iconView  = view.findViewById(ViewIds.iconView);
                this.speakButton  = view.findViewById(ViewIds.speakButton);
                // Sets only the first visibility; onBindViewHolder changes it per message when
                // showSpeak is true.
                this.speakButton.setVisibility(showSpeak?View.VISIBLE:View.GONE);
                // If this throws, the catch below skips setting both click listeners for this
                // holder.
                this.speakButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context,tintAttr)));
                this.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null) {
                            // The tag is set in onBindViewHolder; before the first bind it is
                            // null, and null is passed on.
                            listener.onItemClick((ChatMessage) view.getTag());
                        }
                    }
                });
                this.speakButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null) {
                            listener.onSpeakClick((ChatMessage) view.getTag());
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public MessageAdapter(Context context,ArrayList<ChatMessage> messages,boolean showSpeak,int tintAttr,MessageListener listener) {
        this.context=context;
        this.showSpeak=showSpeak;
        this.tintAttr=tintAttr;
        this.messages = messages;
        this.listener=listener;
    }
    @Override
    public MessageAdapter	.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent with attach set to false, so the row's layout params still
        // apply while RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceIds.secondLayoutId,viewGroup, false);
        return new MessageAdapter.MessageViewHolder(view);
    }
    private void loadIcon(ImageView view,int iconId) {

        try {
            // Glide loads the drawable resource id asynchronously and replaces any earlier load
            // into the same recycled view.
            Glide.with(this.context).load(iconId).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MessageAdapter.MessageViewHolder holder, int position) {
       try {
           ChatMessage message = this.messages.get(position);

           // Visibility is set again on every bind because holders are reused between incoming and
           // outgoing rows.
           if (this.showSpeak) {
               holder.speakButton.setVisibility(
                       message.getDirection().contentEquals("in") ? View.VISIBLE : View.GONE);
           }

           // New params are made on each bind so that an alignment rule from a previous message
           // never stays on a recycled bubble.
           RelativeLayout.LayoutParams bubbleLayoutParams = new RelativeLayout.LayoutParams(
                   ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
           bubbleLayoutParams.addRule(
                   message.getDirection().contentEquals("in") ?
                           RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
           holder.bubble.setLayoutParams(bubbleLayoutParams);

           RelativeLayout.LayoutParams footLayoutParams = new RelativeLayout.LayoutParams(
                   ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
           footLayoutParams.addRule(
                   message.getDirection().contentEquals("in") ?
                           RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
           // The footer sits below the bubble on the same side; its 16 margins are raw pixels and
           // are not scaled for density.
           footLayoutParams.addRule(RelativeLayout.BELOW,holder.bubble.getId());
           footLayoutParams.topMargin=16;
           footLayoutParams.leftMargin=16;
           footLayoutParams.rightMargin=16;
           holder.footer.setLayoutParams(footLayoutParams);

           final String author = message.getSender();
           String text ;
           // Incoming rows show getText and outgoing rows show getOutText, each prefixed with the
           // sender and ": " when a sender is set; for example, sender Host and text hi give
           // "Host: hi".
           if (message.getDirection().contentEquals("in")) {
               text = message.getText();
               if (author!=null && author.length()>0) {
                   text = author + ": " + text;
               }
               holder.messageText.setText(text);
           } else if (message.getDirection().contentEquals("out")) {
               if (message.getOutText()!=null) {
                   text = message.getOutText();
                   if (author!=null && author.length()>0) {
                       text = author + ": " + text;
                   }
                   holder.messageText.setText(text);
               }
           }
           final String time = message.getTime();
           if (time!=null) {
               holder.timeText.setText(time);
           }
           this.loadIcon(holder.iconView,message.getIcon());
           // The tags carry the bound message to the click listeners set in the holder
           // constructor.
           holder.iconView.setTag(message);
           holder.speakButton.setTag(message);

       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so the owner must notify the adapter after
        // changing it.
        return messages.size();
    }
}

/*
 * Builds the chat message list view. createView inflates a layout, puts a MessageAdapter over the
 * shared message list, adds a touch listener and returns the root view. Icon and speak-button
 * clicks come from the adapter through this class's MessageListener methods and are passed on to
 * the ChatPanelListener. Row taps come from RecyclerTouchListener and are passed on with the view
 * and position. The message list is held by reference, so callers change it themselves and then
 * call onMessageInserted to refresh the list and scroll.
 */
package chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.picker.util.RecyclerTouchListener;
import app.resources4.ResourceIds;
import app.resources4.ViewIds;
import chat.model.ChatMessage;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ChatPanel implements MessageAdapter.MessageListener {

    public interface ChatPanelListener {
        void onItemClick(ChatMessage message);
        void onSpeakClick(ChatMessage message);
        void onItemTap(View view, int adapterPosition, ChatMessage message);
    }
    private final ChatPanelListener listener;

    private final Context context;
    /**
     * This is the same list instance the adapter reads, and it is not copied, so each insertion by
     * the owner must be followed by onMessageInserted.
     */
    private ArrayList<ChatMessage> messages;

    private View view;

    private RecyclerView recyclerView;
    public MessageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * listener may be null, and every forwarding method checks it before calling.
     */
    public ChatPanel(Context context, ArrayList<ChatMessage> messages, ChatPanelListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener=listener;
    }
    @Override
    public void onItemClick(ChatMessage message) {
        if (this.listener!=null) {
            this.listener.onItemClick(message);
        }
    }
    @Override
    public void onSpeakClick(ChatMessage message) {
        if (this.listener!=null) {
            this.listener.onSpeakClick(message);
        }
    }
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public View createView(boolean showSpeakButton,int tintAttr) {

        try {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent, so the root's layout params from the XML are
            // not applied until the caller adds the view to a parent.
            this.view = inflater.inflate(ResourceIds.thirdLayoutId, null);
            this.recyclerView = view.findViewById(ViewIds.messageList);
            this.adapter = new MessageAdapter(this.context,this.messages,showSpeakButton,tintAttr,this);
            this.layoutManager = new LinearLayoutManager(this.context);
            this.recyclerView.setLayoutManager(layoutManager);
            final RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
            // Turning off change animations stops rows from cross-fading when they are rebound
            // after a change notification.
            if (itemAnimator instanceof SimpleItemAnimator){
                 ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.addOnScrollListener(this.scrollListener);

            this.recyclerView.addOnItemTouchListener(
                    new RecyclerTouchListener(this.context, this.recyclerView, new RecyclerTouchListener.ClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            if (listener!=null) {
                                // position indexes the same list the adapter shows, so it matches
                                // messages as long as the list has not changed since the last
                                // layout.
                                listener.onItemTap(view, position, messages.get(position));
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if inflation failed before view was assigned; a failure after that still
        // returns the partly set-up view.
        return this.view;
    }

    /**
     * Does nothing until createView has built the adapter; index is where the caller inserted into
     * the shared list.
     */
    public void onMessageInserted(int index){
        if (this.adapter!=null) {
            this.adapter.notifyItemInserted(index);
            // newest messages sit at the top of the list
            this.recyclerView.scrollToPosition(0);
        }
    }
}

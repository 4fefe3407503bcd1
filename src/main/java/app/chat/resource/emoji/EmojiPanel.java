package app.chat.resource.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ResourceIds;

import com.quaravel.jivemsglib.MessageModule.participants.Participant;
import com.quaravel.jivemsglib.MessageModule.participants.ParticipantListView;

import java.util.ArrayList;

/**
 * The participant panel of the chat controller: jivemsglib's ParticipantListView, with its pages
 * being the participants, selected by position and followed by the list when auto scroll is on.
 */
public class EmojiPanel extends ParticipantListView {

    public interface Listener extends ParticipantListView.Listener {
    }

    private final Context context;
    private final ArrayList<Participant> items;
    private boolean autoScroll;
    private RecyclerView list;

    public EmojiPanel(Context context, Activity activity, Listener listener, ArrayList<Participant> items, boolean isHost,
                      boolean isGroup) {
        super(context, activity, listener, items, isHost, isGroup, true, false);
        this.context = context;
        this.items = items;
    }

    @Override
    public View createView() {
        View root = super.createView();
        list = root == null ? null : root.findViewById(ResourceIds.participantRecycler);
        return root;
    }

    public void setSelectionList(ArrayList<Participant> participants) {
        updateItems(participants);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void selectPage(int position) {
        selectItem(items.get(position).getUserId());
        if (autoScroll && list != null) {
            list.scrollToPosition(position);
        }
    }

    public void onConfigurationChanged() {
        onConfigurationChanged(context.getResources().getConfiguration());
    }
}

package com.synetra.community.members;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.R;

import java.util.ArrayList;

/**
 * Rows of the member picker: the member's name, highlighted while selected. The name filter
 * reports whether anything matched.
 */
public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberHolder> implements Filterable {

    public interface MemberClickListener {
        void onMemberClicked(Member2 item, int position);

        void onResultsChanged(boolean hasResults);
    }

    private final Context context;
    private final ArrayList<Member2> members;
    private ArrayList<Member2> filteredMembers;
    private final MemberClickListener listener;

    static class MemberHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        MemberHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.member_name);
        }
    }

    public MemberListAdapter(Context context, ArrayList<Member2> members, MemberClickListener listener, int sectionIndex) {
        this.context = context;
        this.members = members;
        this.filteredMembers = members;
        this.listener = listener;
    }

    public ArrayList<Member2> getFilteredMembers() {
        return filteredMembers;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_member_pick_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        Member2 member = filteredMembers.get(position);
        holder.nameView.setText(member.getName());
        holder.itemView.setBackgroundColor(member.isSelected()
                ? ContextCompat.getColor(context, R.color.community_highlight) : 0);
    }

    @Override
    public int getItemCount() {
        return filteredMembers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<Member2> found = new ArrayList<>();
                for (Member2 member : members) {
                    if (member.getName() != null && member.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                        found.add(member);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = query.length() == 0 ? members : found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                filteredMembers = (ArrayList<Member2>) results.values;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onResultsChanged(filteredMembers.size() > 0);
                }
            }
        };
    }
}
